/*
 * Builds a view that pairs a card display with a row of slide position icons, delegating each part
 * to a CardModule and a SlideIconsModule made in the constructor. create reads the params,
 * inflates the layout and finds the two containers. When the card has at least one slide, it fills
 * the icon row first and the card area second. Flings on the card and taps on the optional slide
 * buttons both end in handleOnFling, which moves the icons and then notifies the caller's
 * callback. A click goes to the caller's callback when one was given, and otherwise opens the
 * preview screen.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.activity.PreviewAcitivty;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.callback.CardModuleCallback;
import com.ralbera.cardboo.ui.callback.ChangeSlideButtonCallBack;

public class CardWithSlideIconsModule extends BaseModule {

	private CardModule mCardModule = null;

	private SlideIconsModule mSlideIconsModule = null;

	private LinearLayout mCardContainer = null;

	private LinearLayout mSlideIconsContainer = null;

	private CardModuleCallback mCallback = null;
	
	private ChangeSlideButtonCallBack mChangeSlideButtonCallBack = null;

	/**
	 * Set only when the card layout is the vertical one and never cleared, so it stays true for
	 * later create calls on the same instance; goPreview sends it to the preview screen.
	 */
	private boolean mIsVertical = false;

	private boolean mIsPreview = false;

	public CardWithSlideIconsModule(Context context) {
		super(context);
		mCardModule = new CardModule(context);
		mSlideIconsModule = new SlideIconsModule(context);
	}

	/**
	 * Read during createView, so mIsPreview must already hold the params value before inflation.
	 */
	@Override
	protected int getViewResId() {
		return mIsPreview ? R.layout.module_card_with_slide_icons_preview
				: R.layout.module_card_with_slide_icons;
	}

	protected int getCardContainerResId() {
		return R.id.card_with_slide_icons_module_linearLayout_card_container;
	}

	protected int getSlideIconsContainerResId() {
		return R.id.card_with_slide_icons_module_linearLayout_slide_icons_container;
	}

	public View create(CardWithSlideIconsModuleParams params) {
		if (params == null) {
			return null;
		}
		// Must come before createView, because getViewResId picks the preview layout from this
		// flag.
		mIsPreview = params.mIsPreview;
		createView();
		initElements();
		if (mCardModule != null && mSlideIconsModule != null) {
			mCallback = params.mCallback;
			// With zero slides nothing is added, and the returned view holds only the empty
			// containers.
			int totalNum = mCardModule.countSlideNum(params.mCardModel);
			if (totalNum > 0) {
				// addSlideIconsView clamps the focus index for the icon row only; addCardView
				// passes the value through as given.
				addSlideIconsView(totalNum, params.mFocusSlideIndex,
						params.mIsShowSlideButton);
				addCardView(params.mCardModel, params.mCardViewResID,
						params.mFocusSlideIndex, params.mIshowDefalultBg,
						params.mIsShowCardModuleProgressBar);
			}
		}
		return mView;
	}

	private void initElements() {
		if (mView != null) {
			mCardContainer = (LinearLayout) mView
					.findViewById(getCardContainerResId());
			if (mCardContainer == null) {
				return;
			}
			mSlideIconsContainer = (LinearLayout) mView
					.findViewById(getSlideIconsContainerResId());
			if (mSlideIconsContainer == null) {
				return;
			}
		}
	}

	private void addCardView(CardModel card, int cardViewResID,
			int focusSlideIndex, boolean isShowDefalultBg,
			boolean isShowCardModuleProgressBar) {
		if (mCardModule != null && mCardContainer != null) {
			CardModule.Params params = mCardModule.new Params();
			if (params == null) {
				return;
			}
			params.mCard = card;
			params.mCardViewResID = cardViewResID;
			params.mWidth = FrameLayout.LayoutParams.FILL_PARENT;
			params.mHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
			params.mFocusSlideIndex = focusSlideIndex;
			params.mIsForbiddenFling = false;
			params.mIsOpenLinkify = false;
			params.mIsShowDefaultBackground = isShowDefalultBg;
			params.mIsShowCardModuleProgressBar = isShowCardModuleProgressBar;
			// Card events are routed through this module so the icon row is updated before the
			// caller hears of a fling.
			params.mCallback = new CardModuleCallback() {

				@Override
				public void onFling(int slideIndex) {
					handleOnFling(slideIndex);
				}

				@Override
				public void onClick(CardModel card, int slideIndex) {
					handleOnClick(card, slideIndex);
				}
			};
			if (R.layout.module_card_vertical == cardViewResID) {
				mIsVertical = true;
			}
			View view = mCardModule.create(params);
			if (view != null) {
				mCardContainer.addView(view);
			}
		}
	}

	private void addSlideIconsView(int totalNum, int focusSlideIndex,
			boolean isShowSlideButton) {
		if (mSlideIconsModule != null && mSlideIconsContainer != null) {
			// Clamp into 0..totalNum-1: with totalNum 4, -2 becomes 0 and 7 becomes 3. totalNum is
			// positive here, since create calls this only when the count exceeds zero.
			if (focusSlideIndex < 0) {
				focusSlideIndex = 0;
			}
			if (focusSlideIndex >= totalNum) {
				focusSlideIndex = totalNum - 1;
			}
			// Without slide buttons the field keeps its earlier value, null on a fresh instance,
			// and that value is what the icon module receives.
			if (isShowSlideButton) {
				mChangeSlideButtonCallBack = new ChangeSlideButtonCallBack() {
					// Both directions act the same: the icon module supplies the new index, the
					// card jumps to it, and handleOnFling syncs the icons and the caller.
					@Override
					public void showPreviousSlide(int currentIndex) {
						if (mCardModule != null) {
							mCardModule.setCurrentSlide(currentIndex);
							handleOnFling(currentIndex);
						}
					}
					@Override
					public void showNextSlide(int currentIndex) {
						if (mCardModule != null) {
							mCardModule.setCurrentSlide(currentIndex);
							handleOnFling(currentIndex);
						}
					}
				};
			}
			View view = mSlideIconsModule.create(totalNum, focusSlideIndex,
					mChangeSlideButtonCallBack);
			if (view != null) {
				mSlideIconsContainer.addView(view);
			}
		}
	}

	private void handleOnFling(int slideIndex) {
		if (mSlideIconsModule != null) {
			mSlideIconsModule.update(slideIndex);
			if (mCallback != null) {
				mCallback.onFling(slideIndex);
			}
		}
	}

	private void handleOnClick(CardModel card, int slideIndex) {
		if (mCallback != null) {
			mCallback.onClick(card, slideIndex);
		} else {
			goPreview(card, slideIndex);
		}
	}

	private void goPreview(CardModel card, int slideIndex) {
		if (card == null) {
			return;
		}
		Intent intent = new Intent(mContext, PreviewAcitivty.class);
		if (intent == null) {
			return;
		}
		intent.putExtra("card", card);
		intent.putExtra("slide_index", slideIndex);
		intent.putExtra("is_vertical", mIsVertical);
		// mContext may not be an Activity, and starting an activity from a non-Activity context
		// requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public void updateCardModelBackGround(boolean isShowDefault) {
		if (mCardModule != null) {
			mCardModule.updateCardContainerBackground(isShowDefault);
		}
	}

	public void switchCardModuleProgressBar(boolean visible) {
		if (mCardModule != null) {
			mCardModule.switchProgressBar(visible);
		}
	}

	public void setIsShowNetTip(boolean isShowNetTip) {
		if (mCardModule != null) {
			mCardModule.setIsShowNetTip(isShowNetTip);
		}
	}

	public void hideSyncProgressBar(boolean visible) {
		if (mCardModule != null) {
			mCardModule.hideSyncProgressBar(visible);
		}
	}

	/**
	 * Returns false when there is no card module, so the event counts as not consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return mCardModule == null ? false : mCardModule.onTouchEvent(event);
	}

	/**
	 * Holds create's inputs. The defaults give the normal card layout with the default background,
	 * slide 0 focused, no progress bar, no slide buttons and the non-preview layout.
	 */
	public static class CardWithSlideIconsModuleParams {

		public CardModel mCardModel = null;

		public int mCardViewResID = R.layout.module_card_normal;

		public int mFocusSlideIndex = 0;

		public boolean mIshowDefalultBg = true;

		public boolean mIsShowCardModuleProgressBar = false;

		public boolean mIsPreview = false;

		public boolean mIsShowSlideButton = false;

		/**
		 * When null, card clicks open the preview screen and flings only update the icons.
		 */
		public CardModuleCallback mCallback = null;

	}

}

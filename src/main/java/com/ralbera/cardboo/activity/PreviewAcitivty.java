/*
 * Shows one card full screen as a preview, opened at the slide given in the intent, and closes
 * when the card is tapped or back is pressed. onCreate reads the intent extras, computes the
 * largest 800:480-proportioned size that fits the display, and builds the card view through
 * CardWithSlideIconsModule. It then sizes the container to that size. onResume forces landscape
 * for horizontal cards, and exit restores portrait before finishing.
 */
package com.ralbera.cardboo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.callback.CardModuleCallback;
import com.ralbera.cardboo.ui.module.CardWithSlideIconsModule;
import com.ralbera.middleware.ui.BaseActivity;

public class PreviewAcitivty extends BaseActivity {
	private CardModel mCard = null;
	private int mSlideIndex = 0;
	private boolean mIsVertical = false;

	private CardWithSlideIconsModule mCardWithSlideIconsModule = null;

	private int mCardWidth = 0;
	private int mCardHeight = 0;

	/**
	 * Width-to-height ratio for horizontal cards, about 1.667; KHH_SCALE_VERTICAL is its inverse,
	 * 0.6, for vertical cards.
	 */
	private final float KHH_SCALE = 800f / 480f;

	private final float KHH_SCALE_VERTICAL = 480f / 800f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		initIntentParams();
		initCardSlide();
	}

	/**
	 * With no intent the defaults stay: null card, slide 0, horizontal.
	 */
	private void initIntentParams() {
		Intent intent = getIntent();
		if (intent != null) {
			mCard = (CardModel) intent.getSerializableExtra("card");
			mSlideIndex = intent.getIntExtra("slide_index", 0);
			mIsVertical = intent.getBooleanExtra("is_vertical", false);
		}
	}

	private void exit() {
		if (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != getRequestedOrientation()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		finish();
	}

	private void initCardSlide() {
		fetchScreenWidthHeight();

		mCardWithSlideIconsModule = new CardWithSlideIconsModule(this);
		if (mCardWithSlideIconsModule != null) {
			CardWithSlideIconsModule.CardWithSlideIconsModuleParams params = new CardWithSlideIconsModule.CardWithSlideIconsModuleParams();
			if (params != null) {
				params.mCardModel = mCard;
				params.mCardViewResID = R.layout.module_card_preview;
				params.mFocusSlideIndex = mSlideIndex;
				// Preview mode shows no default background, no progress bar and no slide buttons.
				params.mIshowDefalultBg = false;
				params.mIsShowCardModuleProgressBar = false;
				params.mIsPreview = true;
				params.mIsShowSlideButton = false;
				// Flings are ignored; any tap on the card closes the preview.
				params.mCallback = new CardModuleCallback() {
					@Override
					public void onFling(int slideIndex) {

					}

					@Override
					public void onClick(CardModel card, int slideIndex) {
						exit();
					}
				};
				View view = mCardWithSlideIconsModule.create(params);
				if (view != null) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.activity_preview_container);
					if (layout != null) {
						layout.addView(view);
						setContainerWidthHeight(layout);
					}
				}
			}
		}
	}

	/**
	 * Fits the card to the display. Height is first derived from the full screen width; if that
	 * exceeds the screen height, height becomes the screen height and width is derived from it.
	 * Example, horizontal on an 800x400 display: 800/1.667 is about 480, which is more than 400,
	 * so the height is 400 and the width is (int)(400*1.667) = 666. On 800x600 the derived height
	 * of about 480 fits, so the card is 800 wide.
	 */
	private void fetchScreenWidthHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		if (display != null) {
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			int cardHeightFromWidth = 0;

			if (mIsVertical) {
				cardHeightFromWidth = (int) (screenWidth / KHH_SCALE_VERTICAL);
			} else {
				cardHeightFromWidth = (int) (screenWidth / KHH_SCALE);
			}

			if (cardHeightFromWidth <= screenHeight) {
				mCardWidth = screenWidth;
				mCardHeight = cardHeightFromWidth;
			} else {
				mCardHeight = screenHeight;
				if (mIsVertical) {
					mCardWidth = (int) (screenHeight * KHH_SCALE_VERTICAL);
				} else {
					mCardWidth = (int) (screenHeight * KHH_SCALE);
				}
			}
		}
	}

	/**
	 * Creates layout params when the container has none; otherwise it edits the existing ones in
	 * place.
	 */
	private void setContainerWidthHeight(RelativeLayout layout) {
		if (layout != null) {
			ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new ViewGroup.LayoutParams(mCardWidth, mCardHeight);
			} else {
				layoutParams.width = mCardWidth;
				layoutParams.height = mCardHeight;
			}
			layout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Fullscreen is set on every resume. Only horizontal cards force landscape, and the
	 * orientation is requested only when it differs from the current request.
	 */
	protected void onResume() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (!mIsVertical) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		super.onResume();
	}

	/**
	 * Back closes through exit so portrait is restored first; every key, back included, is still
	 * passed on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows one card in a paging container. Page 0 is a CardView for the card, and each later page is
 * an image view for one of its slides. create inflates the normal or vertical layout named in
 * Params, finds the pager and the progress overlay, and attaches the adapter. It then copies
 * Params into fields, sizes the pages from the pager's layout params, fills the pages and listens
 * for page changes. update reuses the same CardView and rebuilds the pages from new Params. Page
 * clicks and page changes go to the CardModuleCallback with the current page index.
 */
package com.ralbera.cardboo.ui.module;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CardSlideModel;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.ui.MyViewPager;
import com.ralbera.cardboo.ui.adapter.CardModuleAdapter;
import com.ralbera.cardboo.ui.callback.CardModuleCallback;
import com.ralbera.cardboo.ui.card.CardView;
import com.ralbera.cardboo.util.UserPreferences;

public class CardModule extends BaseModule {
	/**
	 * A width of -1 is replaced by the display width, and a height of -1 by the display height, in
	 * calculateCardWidthHeight.
	 */
	public static final int KHH_CARD_WIDTH_FIT_SCREEN = -1;
	public static final int KHH_CARD_HEIGHT_FIT_SCREEN = -1;
	/**
	 * A height of -2 makes setProgressBarHeight derive the overlay height from the width.
	 */
	public static final int KHH_CARD_HEIGHT_FIT_WIDTH = -2;
	
	private MyViewPager mCardContainer = null;	
	private CardModuleAdapter mAdapter = null;
	private CardView mCardView = null;
	
	private CardModel mCard = null;
	private int mCardViewResID = 0;
	private boolean mIsVertical = false;
	/**
	 * Index of the shown page, where 0 is the CardView. It is kept up to date by the page-change
	 * listener and by correctIndex.
	 */
	private int mCurSlideIndex = 0;
	
	/**
	 * The requested size, with -1 replaced by the display size. It is used only to size the
	 * progress overlay when mIsShowCardModuleProgressBar is set.
	 */
	private int mLayoutWidth = 0;
	private int mLayoutHeight = 0;
	/**
	 * Size copied from the pager's layout params and applied to every page view.
	 */
	private int mCardLayoutWidth = 0;
	private int mCardLayoutHeight = 0;
	/**
	 * Height-to-width ratio for KHH_CARD_HEIGHT_FIT_WIDTH; for example, a width of 480 gives a
	 * height of 288.
	 */
	private final double KHH_CARD_HEIGHT_DIVIDE_WIDTH = 0.6;

	private boolean mIsOpenLinkify = false;
	private boolean mIsShowBackground = false;
	private CardModuleCallback mGestureCallback = null;
	private boolean mIsStartTimer = false;
	private ProgressBar mSyncProgressBar = null;
	private View mProgressBar = null;
	
	private boolean mIsShowCardModuleProgressBar = false;
	
	/**
	 * Params is an inner class, not a static one, so it must be created through a module instance,
	 * as in module.new Params().
	 */
	public class Params {
		public CardModel mCard = null;
		public int mWidth = 0;
		public int mHeight = 0;
		public int mFocusSlideIndex = 0;
		public int mCardViewResID = 0;
		public boolean mIsOpenLinkify = false;
		public boolean mIsForbiddenFling = false;
		public boolean mIsShowDefaultBackground = true;
		public boolean mIsShowCardModuleProgressBar = false;	// if set, the progress bar is sized from the layout size instead of the card size
		public boolean mIsStartTimerRefreshed = true;
		public CardModuleCallback mCallback = null;
		public boolean isShowNetTips = true;
		
		public Params() {
			
		}
	}
	
	public CardModule(Context context) {
		super(context);
	}

	protected int getViewResId() {
		// An id of 0 or less falls back to the normal card layout.
		return mCardViewResID > 0 ? mCardViewResID : R.layout.module_card_normal;
	}

	protected int getCardContainerResId() {
		return R.id.card_module_myViewPager_card_container;
	}
	
	protected int getCardContainerBackgroundResId() {
		return R.drawable.card_bg;
	}
	
	protected int getDefaultCardContainerBackgroundResId() {
		return R.drawable.card_shade;
	}
	
	public View create(Params params) {
		if (params != null) {
			mCardViewResID = params.mCardViewResID;
			
			// mIsVertical is set only here, and it reaches the card through CardView.setCard.
			if (R.layout.module_card_vertical == mCardViewResID) {
				mIsVertical = true;
			}
		}
		
		// The order matters: createView reads mCardViewResID through getViewResId, initElements
		// needs the inflated mView, and initAdapter needs the pager that initElements found.
		createView();
		
		initElements();
		
		initAdapter();
		
		// Without a card, the inflated view is returned with an empty pager and no page-change
		// listener.
		if (null == params || null == params.mCard) {
			return mView;
		}
		
		setParams(params);
		
		setCardContainerBackground();
		
		// This must come before initChildView, because the pages are sized from mCardLayoutWidth
		// and mCardLayoutHeight.
		calculateCardWidthHeight(params.mWidth, params.mHeight);
		
		setContainerWidthHeight();
		
		initChildView(params.mFocusSlideIndex);
		
		initContainerListener();
		
		return mView;
	}

	private void setContainerWidthHeight() {
	}

	private void initAdapter() {
		if (null == mContext || null == mCardContainer) {
			return;
		}
		
		mAdapter = new CardModuleAdapter(mContext);
		mCardContainer.setAdapter(mAdapter);
	}

	public void switchProgressBar(boolean flag) {
		if (null == mView) {
			return;
		}
		
		if (null == mProgressBar) {
			mProgressBar = mView.findViewById(R.id.card_module_relativeLayout_progressBar);
		}
		
		if (null == mProgressBar) {
			return;
		}
		
		// true gives the overlay the card background, shows it in front and hides the pager. false
		// only makes the pager visible again and leaves the overlay's visibility as it was.
		if (flag) {
			mProgressBar.setBackgroundResource(R.drawable.card_bg);
			mProgressBar.setVisibility(View.VISIBLE);
			// setProgressBarHeight skips a hidden overlay, so visibility must be set before it is
			// called.
			setProgressBarHeight();
			mProgressBar.bringToFront();
			if (mCardContainer != null ) {
				mCardContainer.setVisibility(View.GONE);				
			}
		} else {
			if (mCardContainer != null ) {
				mCardContainer.setVisibility(View.VISIBLE);				
			}
		}
	}
	
	public void hideSyncProgressBar(boolean isVisibility) {
		if (mSyncProgressBar == null) {
			return;
		}
		// true shows the sync spinner and false hides it.
		if (isVisibility) {
			mSyncProgressBar.setVisibility(View.VISIBLE);
		} else {
			mSyncProgressBar.setVisibility(View.GONE);
		}
	}

	public View update(Params params) {
		// Returns null when create never inflated a view or found the pager. Unlike create, it
		// does not build a new CardView or add a listener.
		if (null == mView || null == mCardContainer) {
			return null;
		}
		
		if (null == params || null == params.mCard) {
			return mView;
		}
		
		setParams(params);
		
		setCardContainerBackground();
		
		calculateCardWidthHeight(params.mWidth, params.mHeight);
		
		updateViews(params.mFocusSlideIndex);
		
		return mView;
	}
	
	private void setParams(Params params) {
		if (params != null) {
			mCard = params.mCard;
			
			mIsOpenLinkify = params.mIsOpenLinkify;
			
			mIsShowBackground = params.mIsShowDefaultBackground;
			
			mGestureCallback = params.mCallback;
			
			mIsStartTimer = params.mIsStartTimerRefreshed;
			
			mIsShowCardModuleProgressBar = params.mIsShowCardModuleProgressBar;
			
			if (mCardContainer != null) {
				// The fling flag is passed to the pager on every create and update.
				mCardContainer.setForbiddenFling(params.mIsForbiddenFling);
			}
		}
	}

	public void setCardContainerBackground() {
	}
	
	public void updateCardContainerBackground(boolean isShow) {
		if (mCardContainer != null) {
			mIsShowBackground = isShow;	
			setCardContainerBackground();
		}
	}

	private void initElements() {
		if (null == mView) {
			return;
		}
		
		mCardContainer = (MyViewPager) mView.findViewById(getCardContainerResId());
		if (null == mCardContainer) {
			return;
		}
		
		// Each early return leaves the fields after it null; later methods check for that.
		mProgressBar = mView.findViewById(R.id.card_module_relativeLayout_progressBar);
		if (mProgressBar == null) {
			return;
		}
		mProgressBar.setVisibility(View.GONE);	// hide at first
		mSyncProgressBar = (ProgressBar) mProgressBar
				.findViewById(R.id.card_module_progressBar_wait_sync);
		if (mSyncProgressBar == null) {
			return;
		}
	}

	private void calculateCardWidthHeight(int width, int height) {
		if (null == mCardContainer) {
			return;
		}
		
		// mContext must be an Activity here, or the cast throws ClassCastException.
		Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
		if (null == display) {
			return;
		}
		
		int w = width;
		if (KHH_CARD_WIDTH_FIT_SCREEN == w) {
			w = display.getWidth();
		}
		
		int h = height;
		if (KHH_CARD_HEIGHT_FIT_SCREEN == h) {
			h = display.getHeight();
		}
		
		mLayoutWidth = w;
		mLayoutHeight = h;
		
		// The cast requires the pager to sit in a RelativeLayout. The card size comes from the
		// pager's params, not from the width and height arguments, and it may hold MATCH_PARENT or
		// WRAP_CONTENT, which are copied to each page unchanged.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCardContainer.getLayoutParams();
		if (null == lp) {
			return;
		}
		
		mCardLayoutWidth = lp.width;
		mCardLayoutHeight = lp.height;
	}
	
	protected void initChildView(int focusSlideIndex) {
		// The index is clamped against the page count (slides plus the card page) before the pages
		// exist.
		int index = correctIndex(focusSlideIndex);
		
		initCardView();
		
		initSlides();
		
		// The pager is moved only after all pages have been added to the adapter.
		setCurrentSlide(index);
		mCurSlideIndex = index;
	}

	private void initSlides() {
		if (null == mCard || null == mAdapter || null == mContext) {
			return;
		}
		
		int count = 0;
		// A null or empty slide list gives no image pages, leaving only the card page.
		if (null == mCard.mSlideList || mCard.mSlideList.size() <= 0) {
		} else {
			count = mCard.mSlideList.size();
		}
		
		for (int i = 0; i < count; i++) {
			MyImageView iv = new MyImageView(mContext);
			if (iv == null) {
				continue;
			}
			setImageViewWidthHeight(iv);
			
			iv.setScaleType(ImageView.ScaleType.FIT_XY);			
			// Each image starts with the default slide drawable. Its tag is the slide URL, or the
			// preferences' default slide URL when the slide is null or its URL is blank.
			iv.setImageResource(R.drawable.default_slide);
			CardSlideModel model = mCard.mSlideList.get(i);
			if (null != model && model.mURL.trim().length() > 0) {
				iv.setTag(model.mURL);
			} else {
				iv.setTag(UserPreferences.getInstance(mContext).GetDefaultCardSlideUrl());
			}
			
			iv.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) {
					// The click is sent to the callback only when the pager reports it is not
					// scrolling; otherwise the click just calls setIsScrollingNow.
					if (mCardContainer.isScrollingNow()) {
						mCardContainer.setIsScrollingNow();
					} else if (mGestureCallback != null) {
						mGestureCallback.onClick(mCard, mCurSlideIndex);
					}
				}
			});
			
			mAdapter.addView(iv);
		}
	}

	private void initCardView() {
		if (null == mCard || null == mAdapter || null == mContext) {
			return;
		}
		
		mCardView = new CardView(mContext);
		if (mCardView == null) {
			return;
		}
		
		mCardView.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if (mCardContainer.isScrollingNow()) {
					mCardContainer.setIsScrollingNow();
				} else if (mGestureCallback != null) {
					mGestureCallback.onClick(mCard, mCurSlideIndex);
				}
			}
		});
		
		setCardViewWidthHeight();

		// The overlay is looked up again and resized only if visible, then handed to the CardView
		// along with the card.
		mProgressBar = mView.findViewById(R.id.card_module_relativeLayout_progressBar);
		if (mProgressBar != null) {
			if (View.VISIBLE == mProgressBar.getVisibility()) {
				setProgressBarHeight();
			}
		}
		
		mCardView.setCard(mProgressBar, mCard, mIsOpenLinkify, mIsStartTimer, mIsVertical);
		
		mAdapter.addView(mCardView);
	}
	
	protected void updateViews(int focusSlideIndex) {
		if (null == mAdapter || null == mCardContainer) {
			return;
		}
		
		int index = correctIndex(focusSlideIndex);
		// The adapter is cleared, the same CardView is added back as page 0 and the slides are
		// rebuilt. The clamped index is recorded, but the pager is not moved to it.
		mAdapter.clear();
		
		updateCardView();
		
		initSlides();
		
		mCurSlideIndex = index;
	}
	
	private void updateCardView() {
		if (null == mCard || mCardView == null) {
			return;
		}
		
		setCardViewWidthHeight();
		
		mCardView.updateCard(mCard, mIsOpenLinkify);
		
		mAdapter.addView(mCardView);
	}

	private int correctIndex(int index) {
		// With 3 slides there are 4 pages, so 7 becomes 3, -2 becomes 0, and with no card any
		// index becomes 0.
		int totalNum = countSlideNum(mCard);
		if (totalNum <= 0) {
			index = 0;
		} else if (index < 0) {
			index = 0;
		} else if (index >= totalNum) {
			index = totalNum - 1;
		}
		return index;
	}

	public int countSlideNum(CardModel card) {
		// A null card gives 0, a null slide list gives 1 (the card page only), and otherwise the
		// slide count plus 1.
		return null == card ? 0 : null == card.mSlideList ? 1 : card.mSlideList.size() + 1;
	}

	private void setImageViewWidthHeight(MyImageView iv) {
		if (iv == null) {
			return;
		}
		
		ViewGroup.LayoutParams lp = iv.getLayoutParams();
		if (null == lp) {
			// A view with no layout params gets new ones; otherwise its existing params are
			// changed in place.
			lp = new ViewGroup.LayoutParams(mCardLayoutWidth, mCardLayoutHeight);
		} else {
			lp.width = mCardLayoutWidth;
			lp.height = mCardLayoutHeight;
		}
		
		iv.setLayoutParams(lp);
	}

	private void setCardViewWidthHeight() {
		if (null == mCardView) {
			return;
		}
		
		ViewGroup.LayoutParams lp = mCardView.getLayoutParams();
		if (null == lp) {
			lp = new ViewGroup.LayoutParams(mCardLayoutWidth, mCardLayoutHeight);
		} else {
			lp.width = mCardLayoutWidth;
			lp.height = mCardLayoutHeight;
		}
		
		mCardView.setLayoutParams(lp);
	}

	private void setProgressBarHeight() {
		if (null == mProgressBar) {
			return;
		}
		
		RelativeLayout rl = (RelativeLayout) mProgressBar;
		if (rl.getVisibility() == View.GONE || rl.getVisibility() == View.INVISIBLE) {
			return;
		}
		
		ViewGroup.LayoutParams lp = rl.getLayoutParams();
		RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) mCardContainer.getLayoutParams();
		if (containerLp != null) {
			int width = mCardLayoutWidth;
			int height = mCardLayoutHeight;
			// In this mode the overlay spans the layout minus the pager's left and right margins.
			// For example, a layout width of 480 with margins of 10 gives a width of 460. A height
			// of KHH_CARD_HEIGHT_FIT_WIDTH gives 480 * 0.6 = 288; any other height also has the
			// left and right margins taken off.
			if (mIsShowCardModuleProgressBar) {
				width = mLayoutWidth - containerLp.leftMargin - containerLp.rightMargin;
				if (KHH_CARD_HEIGHT_FIT_WIDTH == mLayoutHeight) {
					height = (int) (mLayoutWidth * KHH_CARD_HEIGHT_DIVIDE_WIDTH);
				} else {
					height = mLayoutHeight - containerLp.leftMargin - containerLp.rightMargin;
				}
			}

			if (null == lp) {
				lp = new ViewGroup.LayoutParams(width, height);
			} else {
				lp.width = width;
				lp.height = height;
			}
		
			rl.setLayoutParams(lp);
		}
	}

	protected void initContainerListener() {
		if (null == mCardContainer) {
			return;
		}
		
		mCardContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			// Only page selection is handled; it records the new page and reports it through
			// onFling.
			public void onPageSelected(int focusIndex) {
				mCurSlideIndex = focusIndex;
				if (mGestureCallback != null) {
					mGestureCallback.onFling(focusIndex);
				}
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	private void handleOnSingleTapUp() {
		if (mGestureCallback != null) {
			mGestureCallback.onClick(mCard, mCurSlideIndex);
		}
	}

	public boolean getTemplateRefreshFlag() {
		if (mCardView == null) {
			return false;
		}
		
		return mCardView.getTemplateRefresh();
	}

	public void setIsShowNetTip(boolean isNetTip) {
		if (mCardView != null) {
			mCardView.loadUpdatedBackground(isNetTip);
		}
	}


	public View getProgressBar() {
		return mProgressBar;
	}
	
	public void setCurrentSlide(int curIndex) {
		if (null == mCardContainer) {
			return;
		}
		
		// There is no bounds check here; callers in this class pass an index already clamped by
		// correctIndex.
		mCardContainer.setCurrentItem(curIndex);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (null == mCardContainer || null == ev) {
			return false;
		}
		
		// Calls setIsScrollingNow on the pager, then passes the event to it. Any exception is
		// swallowed, setIsScrollingNow is called again and false is returned; otherwise the
		// pager's scrolling state is returned.
		try {
			mCardContainer.setIsScrollingNow();
			mCardContainer.onTouchEvent(ev);
		} catch (Exception e) {
			mCardContainer.setIsScrollingNow();
			return false;
		}
		
		return mCardContainer.isScrollingNow();
	}
}

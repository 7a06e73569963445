/*
 * Shows a row of page-indicator dots with one highlighted, plus previous and next arrow buttons
 * that ask a ChangeSlideButtonCallBack to move to a neighbouring slide. create stores the slide
 * count before wiring the arrows and building the dots, because both steps read it. A click on an
 * arrow only works out a clamped target index and passes it to the callback; the highlight moves
 * when the caller then calls update, which also enables or disables the arrow at either end. With
 * fewer than two slides no dots are built and update does nothing.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.callback.ChangeSlideButtonCallBack;

public class SlideIconsModule extends BaseModule{
	
	private LinearLayout mSlideIconsContainer = null;
	private int mTotalIconCount = 0;
	/**
	 * Index of the dot drawn highlighted; once dots exist it stays between 0 and the dot count
	 * minus one.
	 */
	private int mHighlightIconIndex = 0;
	
	/**
	 * Read at click time, so replacing it later sends the clicks to the new callback.
	 */
	public ChangeSlideButtonCallBack mChangeSlideButtonCallBack = null;
	private ImageView mShowPreSlideBtn = null; 
	private ImageView mShowNextSlideBtn = null; 
	
	public SlideIconsModule(Context context) {
		super(context);
	}

	@Override
	protected int getViewResId() {
		return R.layout.module_slide_icons;
	}
	
	protected int getHighlightIconRes() {
		return R.drawable.point_hightlight;
	}
	
	protected int getNormalIconRes() {
		return R.drawable.point_normal;
	}
	
	protected int getSlideContainerResId() {
		return R.id.slide_icons_module_linearLayout_icon_container;
	}
	
	protected int getShowPreSlideImageViewResID(){
		return R.id.slide_icons_module_linearLayout_icon_imageView_left_btn;
	}
	
	protected int getShowNextSlideImageViewResID(){
		return R.id.slide_icons_module_linearLayout_icon_imageView_right_btn;
	}
	
	/**
	 * highlightIconIndex is clamped into range by initSlideIcons, so values outside the range are
	 * tolerated.
	 */
	public View create(int totalNum, int highlightIconIndex , ChangeSlideButtonCallBack callBack) {
		createView();
		mTotalIconCount = totalNum;
		mChangeSlideButtonCallBack = callBack;
		initChangeSlideButton();
		initSlideIcons(highlightIconIndex);
		
		return mView;
	}
	
	private void initChangeSlideButton() {
		// Without a callback the arrow views are never looked up, so they keep their layout state
		// and setImageViewState leaves them untouched.
		if(mChangeSlideButtonCallBack != null 
				&& mView != null){
			mShowPreSlideBtn = (ImageView)mView.findViewById(this.getShowPreSlideImageViewResID());
			mShowNextSlideBtn = (ImageView)mView.findViewById(this.getShowNextSlideImageViewResID());
			if(mShowNextSlideBtn != null
					&& mShowPreSlideBtn != null){
				// With a callback and fewer than two slides, both arrows are removed from the
				// layout.
				if (mTotalIconCount < 2 ) {
					//隐藏箭头
					mShowPreSlideBtn.setVisibility(View.GONE);
					mShowNextSlideBtn.setVisibility(View.GONE);
				} else {
					//显示箭头
					mShowPreSlideBtn.setVisibility(View.VISIBLE);
					mShowPreSlideBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mChangeSlideButtonCallBack != null){
								//向前滑动
								int index = mHighlightIconIndex - 1;
								// Clamped at 0, so pressing previous on the first slide still
								// calls the callback, with 0.
								if (index < 0)
									index = 0;
								mChangeSlideButtonCallBack.showPreviousSlide(index); 
							}
						}
					});
					mShowNextSlideBtn.setVisibility(View.VISIBLE);
					mShowNextSlideBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(mChangeSlideButtonCallBack != null){
								//向后滑动
								int index = mHighlightIconIndex + 1;
								// With 3 slides and dot 2 highlighted, next gives 3, which is
								// clamped back to 2.
								if (index >= mTotalIconCount)
									index = mTotalIconCount - 1;
								mChangeSlideButtonCallBack.showNextSlide(index);
							}
						}
					});
				}
			}		
		}
	}
	
	/**
	 * Turns off the arrow that would point past either end: index 0 disables previous, the last
	 * index disables next, and any index in between enables both. With 4 slides, index 3 disables
	 * only next.
	 */
	protected void setImageViewState(int index){
		if(mTotalIconCount >= 1
				&& mShowPreSlideBtn != null
				&& mShowNextSlideBtn != null){
			if (index == 0) {
				//第一屏，显示向右箭头
				mShowPreSlideBtn.setEnabled(false);
				mShowPreSlideBtn.setClickable(false);
				mShowNextSlideBtn.setEnabled(true);
				mShowNextSlideBtn.setClickable(true);
			} else if (mTotalIconCount -1 == index){
				//最后一屏，显示向左箭头
				mShowPreSlideBtn.setEnabled(true);
				mShowPreSlideBtn.setClickable(true);
				mShowNextSlideBtn.setEnabled(false);
				mShowNextSlideBtn.setClickable(false);
			} else {
				//中间屏，显示箭头
				mShowPreSlideBtn.setEnabled(true);
				mShowNextSlideBtn.setEnabled(true);
				mShowPreSlideBtn.setClickable(true);
				mShowNextSlideBtn.setClickable(true);
			}
		}
	}
	
	protected void initSlideIcons(int highlightIconIndex) {
		// Dots are built only for two or more slides; otherwise mSlideIconsContainer stays null
		// and update returns at once.
		if ((mView != null) && (mTotalIconCount > 1)) {
			mSlideIconsContainer = (LinearLayout) mView.findViewById(getSlideContainerResId());
			if (mSlideIconsContainer != null) {
				mHighlightIconIndex = highlightIconIndex;
				if (mHighlightIconIndex <= 0) {
					mHighlightIconIndex = 0;
				} else if (mHighlightIconIndex >= mTotalIconCount) {
					mHighlightIconIndex = mTotalIconCount - 1;
				}
				for (int i = 0; i < mTotalIconCount; ++i) {
					ImageView imageView = new ImageView(mContext);
					if (imageView != null) {
						//设置右边间距2像素
						imageView.setPadding(0, 0, 2, 0);
						setImageResource(imageView, (i == mHighlightIconIndex) ? true : false);
						mSlideIconsContainer.addView(imageView);
					}
				}
				// Runs after the index has been clamped, since the arrow states depend on it.
				setImageViewState(mHighlightIconIndex);
			}
		}
	}
	
	/**
	 * Clamps the request to the existing dots, so update(7) with 5 dots becomes 4. It then redraws
	 * only the old and new highlighted dots and refreshes the arrows; an unchanged index does
	 * nothing.
	 */
	public void update(int highlightIconIndex) {
		if (mSlideIconsContainer != null) {
			int childNum = mSlideIconsContainer.getChildCount();
			if (highlightIconIndex < 0) {
				highlightIconIndex = 0;
			} else if (highlightIconIndex >= childNum) {
				highlightIconIndex = childNum - 1;
			}
			
			if (mHighlightIconIndex != highlightIconIndex) {
				updateSliedIcon(mHighlightIconIndex, false);
				mHighlightIconIndex = highlightIconIndex;
				updateSliedIcon(mHighlightIconIndex, true);
				setImageViewState(mHighlightIconIndex);
			}
		}
	}
	
	/**
	 * Clamps index to the child range before fetching the dot, and skips a child that is missing.
	 */
	private void updateSliedIcon(int index, boolean isHighlight) {
		if (mSlideIconsContainer != null) {
			int childNum = mSlideIconsContainer.getChildCount();
			if (index < 0) {
				index = 0;
			} else if (index >= childNum) {
				index = childNum - 1;
			}
			ImageView view = (ImageView) mSlideIconsContainer.getChildAt(index);
				if (view != null) {
					setImageResource(view, isHighlight);
				}
		}
	}
	
	private void setImageResource(ImageView view, boolean isHighlight) {
		if (view != null) {
			if (isHighlight) {
				view.setImageResource(getHighlightIconRes());
			} else {
				view.setImageResource(getNormalIconRes());
			}
		}
	}

}

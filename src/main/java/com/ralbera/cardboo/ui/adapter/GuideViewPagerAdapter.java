/*
 * Supplies one guide image per entry of a resource array to a view pager, creating each page when
 * the pager asks and removing it when the pager discards it. instantiateItem and destroyItem move
 * an index held in isWhere, and finishUpdate passes that index to the callback after each pager
 * update.
 */
package com.ralbera.cardboo.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralbera.cardboo.ui.MyGuideImageView;
import com.ralbera.cardboo.ui.callback.GuideViewPagerCallBack;

public class GuideViewPagerAdapter extends PagerAdapter {
	private GuideViewPagerCallBack mGuideCallBack = null;
	private int isWhere = -1;

	public GuideViewPagerAdapter(Context context, int[] CardImg, GuideViewPagerCallBack callBack) {
		if (context == null || CardImg == null) {
			return;
		}
		mGuideCallBack = callBack;
		mContext = context;
		cardImg = CardImg;
	}

	private Context mContext = null;
	private int[] cardImg = null;

	@Override
	public int getCount() {
		return cardImg.length;
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		mGuideCallBack.onFling(isWhere);
		super.finishUpdate(container);
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		MyGuideImageView mGuideImageView = new MyGuideImageView(mContext, null);
		mGuideImageView.setImageView(cardImg[position]);
		// Starting from -1, creating page 0 leaves -1, and then creating page 1 gives 0, one below
		// the page just made.
		if (position > isWhere)
			isWhere = position - 1;
		else
			isWhere = position + 1;
		((ViewPager) collection).addView(mGuideImageView, 0);
		return mGuideImageView;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		// Destroying page 0 while isWhere is 1 sets it to 2.
		if (isWhere > position)
			isWhere = position + 2;
		else
			isWhere = position - 2;
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

}

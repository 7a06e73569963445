/*
 * Serves a ViewPager from a list of prebuilt page views, with the list index doubling as the pager
 * position. instantiateItem attaches the view at a position to the container, which must be a
 * ViewPager, and destroyItem detaches it again. If a page is a MyImageView with a non-blank tag,
 * the tag is treated as an image URL and loaded through setImageUri. The add, remove, update and
 * clear methods only edit the list and never notify the pager themselves.
 */
package com.ralbera.cardboo.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.MyImageView;
import com.ralbera.cardboo.util.UiWidgetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * card模块中各个页面（滑动）的公用适配器。
 */
public class CardModuleAdapter extends PagerAdapter {

    private Context mContext = null;// 上下文

    /**
     * Holds the pages in pager order, so the position the ViewPager asks for is simply the index
     * here.
     */
    private List<View> mChildList = null;// 显示的对象列表

    public CardModuleAdapter(Context context) {
        super();
        mContext = context;
        mChildList = new ArrayList<View>();
    }

    /**
     * Keeps the caller's list itself, not a copy, so changes made through this adapter show in
     * that list and the other way round; a null list gives a count of zero until addView creates
     * one.
     */
    public CardModuleAdapter(Context context, List<View> childs) {
        super();
        mContext = context;
        mChildList = childs;
    }

    @Override
    public int getCount() {

        return mChildList == null ? 0 : mChildList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = null;
        // An index past the end, or a null entry, gives a bare placeholder View that is returned
        // without being added to the container.
        if (mChildList != null && mChildList.size() > position) {

            view = mChildList.get(position);
            if (null == view) {
                view = new View(mContext);
            } else {
                // For an image page, the tag is read as the image URL and the image is loaded
                // again each time the page is instantiated.
                if (MyImageView.class.isInstance(view)) {
                    Object tag = view.getTag();
                    String url = tag != null ? tag.toString() : null;
                    if (url != null && url.trim().length() > 0) {
                        setImageUri((MyImageView) view, url);
                    }
                }
                ((ViewPager) container).addView(view);
            }

        } else {
            view = new View(mContext);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view to remove is the page object itself, since instantiateItem returns the view.
        if (object instanceof View) {

            View view = (View) object;
            ((ViewPager) container).removeView(view);

        } else {
            super.destroyItem(container, position, object);
        }

    }

    /**
     * 为图片视图设置图片地址
     * 
     * @param view
     * @param url
     */
    private void setImageUri(MyImageView view, String url) {

        // The bundled default slide appears only when the view has never been refreshed and the
        // image is not downloaded yet; a downloaded image clears the not-refresh-at-showing flag,
        // and the URL is passed on with the download state in every case.
        boolean isDownload = UiWidgetUtil.checkImageIsDownload(mContext, url);
        if (!view.getRefreshedFlag()) {// 如果没有刷新过，默认显示自带图
            if (!isDownload) {
                view.setImageResource(R.drawable.default_slide);
            }
        }
        if (isDownload) {
            view.setNotRefreshAtShowing(false);
        }
        view.setImageURI(Uri.parse(url), isDownload);

    }

    /**
     * 添加一个视图
     * 
     * @param view
     *            : 需要添加的一个视图
     */
    public void addView(View view) {
        if (null == mChildList) {
            mChildList = new ArrayList<View>();
            if (null == mChildList) {
                return;
            }
        }
        mChildList.add(view);
    }

    /**
     * 删除指定位置的视图
     * 
     * @param index
     *            : 指定的删除位置
     * @return boolean T:成功删除 F:没有删成功
     */
    public boolean removeViewAtIndex(int index) {
        // Returns false for an out-of-range index and also when the removed element was null; the
        // pager only sees list changes after the usual PagerAdapter notification.
        if (mChildList != null && mChildList.size() > index && mChildList.remove(index) != null) {
            return true;
        }
        return false;
    }

    /**
     * 更新指定位置上的视图
     * 
     * @param index
     *            :指定的更新位置
     * @param view
     *            : 需要添加的视图
     */
    public void updateView(int index, View view) {
        // Out-of-range indices are ignored, so this never appends; for example, with three views
        // index 3 changes nothing.
        if (mChildList != null && mChildList.size() > index) {
            mChildList.remove(index);
            mChildList.add(index, view);
        }
    }

    /**
     * 获取指定位置的视图
     * 
     * @param index
     *            :指定位置
     * @return View : 返回的视图
     */
    public View getView(int index) {
        if (mChildList != null && mChildList.size() > index) {
            return mChildList.get(index);
        }
        return null;
    }

    /**
     * 清除列表中的所有视图
     */
    public void clear() {
        if (mChildList != null) {
            mChildList.clear();
        }
    }

}

/*
 * Builds a read-only row with a prefix label, a content TextView and a right-hand image, inflated
 * from module_base_text_with_prefix_with_click. initViewItem finds the three views once, and
 * initViewValue fills the prefix, hint and default content from the subclass. setText changes the
 * content only through code. setClickListener makes the whole row react to taps.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.middleware.ui.BaseEditItem;

/**
 * 自定义控件的基类（带前缀（左边），内容文字，右侧图片按钮）
 * 与BaseEditItemTextWithPrefix的区别在于内容不可编辑，整个控件可设置点击监听
 */

public abstract class BaseEditItemTextWithPrefixWithClick extends BaseEditItem {

    /**
     * 静态控件前缀名称
     */
    protected TextView mTextView = null;

    /**
     * 内容文字控件
     */
    protected TextView mContentTextView = null;

    /**
     * 右侧图片控件
     */
    protected MyImageView mMyImageView = null;

    public BaseEditItemTextWithPrefixWithClick(Context context) {
        super(context);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public TextView getContentText() {
        return mContentTextView;
    }

    @Override
    public <T> T getValue(T t) {
        if (mContentTextView != null) {
            // Because of the unchecked cast, callers should expect T to be String.
            return (T) mContentTextView.getText().toString();
        }
        return null;
    }

    @Override
    protected int getViewResId() {
        return R.layout.module_base_text_with_prefix_with_click;
    }

    @Override
    protected void initViewElements() {
        initViewItem();
    }

    @Override
    protected <T> void initViewValue(T t) {
        initViewItem();

        // 显示静态文字
        if (mTextView != null) {
            int prefixResId = getEditPrefixResId(t);
            // An id of zero or less keeps the label text from the layout.
            if (prefixResId > 0) {
                mTextView.setText(prefixResId);
            }
        }

        // 显示Hint
        if (mContentTextView != null) {
            int hintResId = getEditHintResId(t);
            if (hintResId > 0) {
                mContentTextView.setHint(hintResId);
            }

            String value = getEditDefaultValue(t);
            // A blank default such as "  " is skipped, so the hint stays visible.
            if (value != null && value.trim().length() > 0) {
                mContentTextView.setText(value);
            }
            // Gravity is set even when no default was given, so the hint is also centred
            // vertically.
            mContentTextView.setGravity(Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * 设置Tag
     *
     * @param tag
     */
    public void setTag(Object tag) {
        // The tag goes on the content view, not on the root; a null tag is ignored.
        if (mContentTextView != null && tag != null) {
            mContentTextView.setTag(tag);
        }
    }

    /**
     * 设置动画
     *
     * @param animation
     */
    public void setAnimation(Animation animation) {
        if (mContentTextView != null && animation != null) {
            mContentTextView.setAnimation(animation);
        }
    }

    /**
     * Looks up only views that are still null, so calls from both hooks keep the first references.
     */
    protected <T> void initViewItem() {
        if (mView != null) {

            if (mTextView == null) {
                mTextView = (TextView) mView.findViewById(getTextViewResId());
            }

            if (mContentTextView == null) {
                mContentTextView = (TextView) mView.findViewById(getContentTextViewResId());
            }

            if (mMyImageView == null) {
                mMyImageView = (MyImageView) mView.findViewById(getMyImageViewResId());
            }
        }
    }

    private int getMyImageViewResId() {
        return R.id.edit_text_base_imageview_delete;
    }

    /**
     * 左边静态文字控件ID(如果需要修改请重载)
     */
    protected int getTextViewResId() {
        return R.id.edit_text_base_textview;
    }

    /**
     * 内容文字控件ID（如果需要修改请重载）
     */
    protected int getContentTextViewResId() {
        return R.id.edit_text_base_content_text;
    }

    /**
     * 内容的输入类型（如果需要修改请重载）
     */
    protected int getEditInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    /**
     * Sets the container layout found in mView to the given width and height in pixels.
     */
    public void resizeTextview(int width, int height) {
        RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.edit_text_base_relativeLayout);
        if (layout != null) {
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
                layout.setLayoutParams(params);
            }
        }

    }

    protected abstract <T> int getEditHintResId(T t);

    protected abstract <T> int getEditPrefixResId(T t);

    protected abstract <T> String getEditDefaultValue(T t);

    public void setText(String value) {
        // Null is passed through, which clears the content and shows the hint.
        if (mContentTextView != null) {
            mContentTextView.setText(value);
        }
    }

    public void setImageViewClickListener(View.OnClickListener listener) {
        if (mMyImageView != null && listener != null) {
            // Attaching a listener also makes the image visible; a null listener changes nothing.
            mMyImageView.setVisibility(View.VISIBLE);
            mMyImageView.setOnClickListener(listener);
        }
    }

    public void setImageResID(int resID) {
        // An id of zero or less leaves the image and its visibility unchanged.
        if (resID > 0 && mMyImageView != null) {
            mMyImageView.setVisibility(View.VISIBLE);
            mMyImageView.setImageResource(resID);
        }
    }

    /**
     * 设置点击监听
     * @param listener
     */
    public void setClickListener(View.OnClickListener listener) {
        // The listener goes on the root view, so a tap anywhere on the row triggers it unless a
        // child view handles the tap itself; a null listener is ignored.
        if(mView!=null && listener!=null){
            mView.setOnClickListener(listener);
        }
    }
}

/*
 * Builds a row with a prefix label, a drop-down spinner and a right-hand image, inflated from
 * module_base_text_spinner_with_prefix. Both BaseEditItem hooks, initViewElements and
 * initViewValue, call initViewItem to find the child views. initViewValue then asks the subclass
 * for the prefix resource, the item list and a default value, builds an ArrayAdapter and
 * preselects the default. getValue and setText work through that same adapter, so they only have
 * an effect after initViewValue has run with a non-empty list.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.middleware.ui.BaseEditItem;

import java.util.List;

/**
 * 自定义编辑控件的基类（带前缀（左边），单选框，spinner）
 */

public abstract class BaseEditItemSpinner extends BaseEditItem {

    /**
     * 静态控件前缀名称
     */
    protected TextView mTextView = null;

    /**
     * 选择框
     */
    protected MySpinner mMySpinner = null;

    /**
     * 右侧图片控件
     */
    protected MyImageView mMyImageView = null;

    /**
     * Spinner的适配器
     */
    protected ArrayAdapter<String> mMySpinnerAdapter = null;

    /**
     * 选择框的点击监听器
     */
    protected AdapterView.OnItemSelectedListener mSelectedListener = null;

    public BaseEditItemSpinner(Context context) {
        super(context);
    }

    @Override
    protected int getViewResId() {
        return R.layout.module_base_text_spinner_with_prefix;
    }

    @Override
    protected void initViewElements() {
        initViewItem();
    }

    @Override
    protected <T> void initViewValue(T t) {
        // Nothing is built without a context, because the ArrayAdapter below needs one.
        if (mContext != null) {

            initViewItem();

            // 显示静态文字
            if (mTextView != null) {
                int prefixResId = getEditPrefixResId(t);
                // An id of zero or less means no prefix, so the label keeps the text from the
                // layout.
                if (prefixResId > 0) {
                    mTextView.setText(prefixResId);
                }
            }

            if (mMySpinner != null) {
                List<String> itemList = getItemList();
                // A null or empty list leaves the spinner without an adapter; getValue then
                // returns null and setText does nothing.
                if (itemList != null && itemList.size() > 0) {

                    // 创建一个数组适配器
                    String[] itemsArray = new String[itemList.size()];
                    if (itemsArray != null) {
                        // Each call replaces any earlier adapter with a new one filled from the
                        // list, e.g. ["A","B"] becomes a two-element array.
                        mMySpinnerAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
                                itemList.toArray(itemsArray));
                        if (mMySpinnerAdapter != null) {
                            // 设置adapter
                            mMySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            mMySpinner.setAdapter(mMySpinnerAdapter);

                            String defaultValue = getDefaultValue(t);
                            if (defaultValue != null && defaultValue.trim().length() > 0) {
                                // getPosition matches the whole string by equals, so the default
                                // must equal an item exactly, including case and spaces; e.g.
                                // items ["A","B"] with default "B" select index 1.
                                int index = mMySpinnerAdapter.getPosition(defaultValue);
                                mMySpinner.setSelection(index);
                            }
                        }
                    }
                }
            }

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getValue(T t) {
        // Returns the selected item's text, e.g. "B"; because of the unchecked cast, callers
        // should expect T to be String.
        if (mMySpinner != null && mMySpinner.getSelectedItem() != null) {
            return (T) mMySpinner.getSelectedItem().toString();
        }

        return null;
    }

    /**
     * Looks up only views that are still null, so repeated calls keep the first references and
     * either hook may run first.
     */
    protected void initViewItem() {
        if (mView != null) {
            if (mTextView == null) {
                mTextView = (TextView) mView.findViewById(getTextViewResId());
            }

            if (mMySpinner == null) {
                mMySpinner = (MySpinner) mView.findViewById(getSpinnerViewResId());
            }

            if (mMyImageView == null) {
                mMyImageView = (MyImageView) mView.findViewById(getMyImageViewResId());
            }

        }
    }

    private int getTextViewResId() {
        return R.id.edit_text_spinner_base_textview;
    }

    private int getSpinnerViewResId() {
        return R.id.edit_text_spinner_base_mySpinner;
    }

    private int getMyImageViewResId() {
        return R.id.edit_text_spinner_base_imageview_delete;
    }

    /**
     * 设置Spinner是否可以点击
     */
    public void setSpinnerEnable(boolean enable) {
        if (mMySpinner != null) {
            mMySpinner.setEnabled(enable);
            // Disabling also removes the background and padding, and enabling again does not
            // restore them.
            if (!enable) {
                mMySpinner.setBackgroundDrawable(null);
                mMySpinner.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * 设置选择框点击监听器
     */
    public void setOnItemSelectChangedListener(AdapterView.OnItemSelectedListener listener) {
        // A null listener is ignored, so this method cannot clear an existing listener.
        if (listener != null) {
            if (mMySpinner != null) {
                mMySpinner.setOnItemSelectedListener(listener);
            }
        }
    }

    /**
     * Sets the container layout found in mView to the given width and height in pixels.
     */
    public void resizeTextview(int width, int height) {
        RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.edit_text_spinner_base_relativeLayout);
        if (layout != null) {
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
                layout.setLayoutParams(params);
            }
        }
    }

    public void setText(String text) {
        // Uses the same exact-match lookup as the default in initViewValue; null or blank text
        // leaves the selection unchanged.
        if (mMySpinner != null && mMySpinnerAdapter != null && mMySpinnerAdapter.getCount() > 0) {
            if (text != null && text.trim().length() > 0) {
                int index = mMySpinnerAdapter.getPosition(text);
                mMySpinner.setSelection(index);
            }
        }
    }

    /**
     * 得到左边前缀文字的资源 ID
     * 
     * @param t
     */
    protected abstract <T> int getEditPrefixResId(T t);

    protected abstract <T> String getDefaultValue(T t);

    protected abstract List<String> getItemList();
}

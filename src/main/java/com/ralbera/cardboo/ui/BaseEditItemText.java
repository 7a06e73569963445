/*
 * Builds an item holding only an EditText, inflated from module_base_text_edit. initViewItem finds
 * the field once and attaches a focus listener. When the field loses focus and mIsStartChecking is
 * true, check tests the text with CheckValidUtil and shows the special_characters_check error
 * through setEditError. initViewElements sets the input type, then initViewValue fills in the hint
 * and the default text from the subclass.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.ui.BaseEditItem;
import com.ralbera.middleware.util.CheckValidUtil;

/**
 * 自定义编辑控件的基类（只有编辑框）
 */

public abstract class BaseEditItemText extends BaseEditItem {

    /**
     * 编辑框
     */
    protected EditText mEditText = null;

    /**
     * 控制检查时机
     */
    protected boolean mIsStartChecking = true;

    public BaseEditItemText(Context context) {
        super(context);
    }

    @Override
    protected int getViewResId() {
        return R.layout.module_base_text_edit;
    }

    @Override
    protected void initViewElements() {
        initViewItem();

        if (mEditText != null) {
            // 设置编辑类型
            mEditText.setInputType(getEditInputType());
        }
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setEditError(int resId, Drawable drawable) {
        if (mEditText != null) {
            // An id of zero or less, or a missing context or resources, shows no error at all.
            if (resId > 0 && mContext != null && mContext.getResources() != null) {

                // Without a drawable, the message goes through UiWidgetUtil with black text; with
                // one, the platform setError shows that icon.
                if (drawable == null) {
                    UiWidgetUtil.setEditTextErrorWithColor(mEditText, Color.BLACK,
                            mContext.getResources().getString(resId));
                } else {
                    mEditText.setError(mContext.getResources().getString(resId), drawable);
                }
            }
        }
    }

    @Override
    protected <T> void initViewValue(T t) {
        initViewItem();

        // 显示Hint
        if (mEditText != null) {
            int hintResId = getEditHintResId(t);
            if (hintResId > 0) {
                mEditText.setHint(hintResId);
            }

            // Any non-null default, even an empty string, replaces the text, and the cursor moves
            // to its end, e.g. to position 3 for "abc".
            String value = getEditDefaultValue(t);
            if (null != value) {
                mEditText.setText(value);
                mEditText.setSelection(value.length());
            }
        }
    }

    protected <T> void initViewItem() {
        if (mView != null) {
            // The focus listener is attached only when the field is first found, so a subclass's
            // getFocusChangeListener is used once; returning null attaches none.
            if (mEditText == null) {
                mEditText = (EditText) mView.findViewById(getEditTextViewResId());

                // 控件焦点监听
                View.OnFocusChangeListener change = getFocusChangeListener();
                if (mEditText != null && change != null) {
                    mEditText.setOnFocusChangeListener(change);
                }
            }

        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getValue(T t) {
        if (mEditText != null) {
            // Because of the unchecked cast, callers should expect T to be String.
            return (T) mEditText.getText().toString();
        }
        return null;
    }

    /**
     * 编辑框控件ID（如果需要修改请重载）
     *
     */
    protected int getEditTextViewResId() {
        return R.id.module_base_text_edit_editText1;
    }

    /**
     * 编辑框输入类型（如果需要修改请重载）
     * 
     */
    protected int getEditInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    protected View.OnFocusChangeListener getFocusChangeListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (mIsStartChecking) {
                        BaseEditItemText.this.check();
                    }
                }
            }
        };
    }

    /**
     * Returns false when the field or context is missing, or when CheckValidUtil reports special
     * characters; only that last case shows an error.
     */
    public boolean check() {
        boolean b = false;
        if (mEditText != null) {
            if (mContext != null) {
                // 得到控件内容
                String content = getValue(null);
                if (CheckValidUtil.isHaveSpecialCharacters(content)) {
                    setEditError(R.string.special_characters_check, null);
                    b = false;
                } else {
                    b = true;
                }

            }
        }
        return b;
    }

    public void setStartCheck(boolean isStart) {
        this.mIsStartChecking = isStart;
    }

    /**
     * 设置内容
     * @param text
     */
    public void setEditText(String text) {
        if (mEditText != null) {
            mEditText.setText(text);
            // For null or empty text the cursor is left where setText puts it; otherwise it moves
            // to the end.
            if (text != null && text.length() > 0) {
                mEditText.setSelection(text.length());
            }
        }

    }

    /**
     * 设置控件是否可编辑
     * @param isEnable
     */
    public void setEditEnable(boolean isEnable) {
        mEditText = getEditText();
        if (mEditText != null) {
            mEditText.setEnabled(isEnable);
            // Focus is switched off along with enabled state, so a disabled field cannot gain
            // focus by touch.
            mEditText.setFocusable(isEnable);
            mEditText.setFocusableInTouchMode(isEnable);
            mEditText.setClickable(isEnable);
        }
    }

    /**
     * 设置输入的限制条件
     * @param filters
     */
    public void setFilters(InputFilter[] filters) {
        if (mEditText != null) {
            // A null array is ignored, so the existing filters stay.
            if (filters != null) {
                mEditText.setFilters(filters);
            }
        }
    }

    /**
     * 得到编辑框提示文字的资源 ID（必须覆盖）
     * @param t
     */
    protected abstract <T> int getEditHintResId(T t);

    /**
     * 得到编辑框需要显示的内容(String 值）（必须覆盖）
     * @param t 外部传入的数据
     * @return 编辑框需要显示的内容 String
     */
    protected abstract <T> String getEditDefaultValue(T t);

}

/*
 * Builds a row with a required-field star, a prefix label, an EditText and a right-hand image
 * button, inflated from module_base_text_edit_with_prefix. initViewItem finds all four views once
 * and gives the field a focus listener. When the field loses focus and mIsStartChecking is true,
 * check runs CheckValidUtil and shows an error through setEditError. initViewElements sets the
 * input type and initViewValue fills in the prefix, hint and default from the subclass. The other
 * public methods act only on views found by then and do nothing while those are null.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.util.UiWidgetUtil;
import com.ralbera.middleware.ui.BaseEditItem;
import com.ralbera.middleware.util.CheckValidUtil;
import com.ralbera.middleware.util.CommonUtil;

/**
 * 自定义编辑控件的基类（带前缀（左边），编辑框，右侧图片按钮）
 */

public abstract class BaseEditItemTextWithPrefix extends BaseEditItem {
    
    /**
     * 星号标识控件
     */
    protected TextView mTextViewStar = null;
    
    /**
     * 静态控件前缀名称
     */
    protected TextView mTextView = null;
    
    /**
     * 编辑框
     */
    protected EditText mEditText = null;
    
    /**
     * 右侧图片控件
     */
    protected MyImageView mMyImageView = null;
    
    /**
     * 控制检查时机
     */
    protected boolean mIsStartChecking = true;
    
    /**
     * Every setter below checks its view for null, so calls made before the views are found are
     * silently dropped.
     */
    public BaseEditItemTextWithPrefix(Context context) {
        super(context);
    }
    
    public TextView getTextView() {
        return mTextView;
    }
    
    public EditText getEditText() {
        return mEditText;
    }
    
    @Override
    public <T> T getValue(T t) {
        if (mEditText != null) {
            // Because of the unchecked cast, callers should expect T to be String, e.g. "" for an
            // empty field.
            return (T) mEditText.getText().toString();
        }
        return null;
    }
    
    public void setEditInputType(int type) {
        if (mEditText != null) {
            mEditText.setInputType(type);
        }
    }
    
    /**
     * 设置编辑框是否有效
     */
    public void setEditEnabled(boolean enable) {
        if (mEditText != null) {
            // Focus is switched off along with enabled state, so a disabled field cannot be
            // focused by touch and does not take part in the focus-loss check.
            mEditText.setEnabled(enable);
            mEditText.setFocusable(enable);
            mEditText.setFocusableInTouchMode(enable);
            mEditText.setClickable(enable);
        }
    }
    
    /**
     * 设置获取焦点
     */
    public void requestFocus() {
        if (mEditText != null) {
            mEditText.requestFocus();
        }
    }
    
    /**
     * 设置错误信息
     *
     * @param resId
     * @param drawable
     */
    public void setEditError(int resId, Drawable drawable) {
        if (mEditText != null) {
            // An id of zero or less, or a missing context or resources, shows nothing.
            if (resId > 0 && mContext != null && mContext.getResources() != null) {
                
                // Without a drawable, UiWidgetUtil shows the message in black; with one, the
                // platform setError uses that icon.
                if (drawable == null) {
                    UiWidgetUtil.setEditTextErrorWithColor(mEditText, Color.BLACK,
                            mContext.getResources().getString(resId));
                } else {
                    mEditText.setError(mContext.getResources().getString(resId), drawable);
                }
            }
        }
    }
    
    /**
     * 控制检查时机
     *
     * @param isStart
     */
    public void setStartCheck(boolean isStart) {
        this.mIsStartChecking = isStart;
    }
    
    @Override
    protected int getViewResId() {
        return R.layout.module_base_text_edit_with_prefix;
    }
    
    @Override
    protected void initViewElements() {
        initViewItem();
        
        if (mEditText != null) {
            // 设置编辑类型
            mEditText.setInputType(getEditInputType());
        }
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
        if (mEditText != null) {
            int hintResId = getEditHintResId(t);
            if (hintResId > 0) {
                mEditText.setHint(hintResId);
            }
            
            String value = getEditDefaultValue(t);
            // Unlike BaseEditItemText, a blank default such as "  " is skipped, and the cursor is
            // not moved to the end.
            if (value != null && value.trim().length() > 0) {
                mEditText.setText(value);
            }
        }
    }
    
    /**
     * 设置Tag
     *
     * @param tag
     */
    public void setTag(Object tag) {
        // The tag goes on the EditText, not on the row's root view; a null tag is ignored.
        if (mEditText != null && tag != null) {
            mEditText.setTag(tag);
        }
    }
    
    /**
     * 设置动画
     *
     * @param animation
     */
    public void setAnimation(Animation animation) {
        if (mEditText != null && animation != null) {
            mEditText.setAnimation(animation);
        }
    }
    
    protected <T> void initViewItem() {
        if (mView != null) {
            
            if (mTextView == null) {
                mTextView = (TextView) mView.findViewById(getTextViewResId());
            }
            
            // The focus listener is attached only when the field is first found, so it is set
            // once; a subclass returning null from getFocusChangeListener attaches none.
            if (mEditText == null) {
                mEditText = (EditText) mView.findViewById(getEditTextViewResId());
                
                // 控件焦点监听
                View.OnFocusChangeListener change = getFocusChangeListener();
                if (mEditText != null && change != null) {
                    mEditText.setOnFocusChangeListener(change);
                }
            }
            
            if (mMyImageView == null) {
                mMyImageView = (MyImageView) mView.findViewById(getMyImageViewResId());
            }

            // The star view is found here but stays empty until setTextViewStarVisible is called.
            if (mTextViewStar == null) {
                mTextViewStar = (TextView) mView.findViewById(getTextViewStarResId());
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
     * Subclasses may override this to point the star at another view id.
     */
    protected int getTextViewStarResId() {
        return R.id.edit_text_base_textview_star;
    }

    /**
     * 内容编辑控件ID（如果需要修改请重载）
     */
    protected int getEditTextViewResId() {
        return R.id.edit_text_base_edittext;
    }
    
    /**
     * 内容编辑控件的输入类型（如果需要修改请重载）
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
                        BaseEditItemTextWithPrefix.this.check();
                    }
                }
            }
        };
    }
    
    /**
     * Returns false when the field or context is missing or the text has special characters; only
     * the special-character case also shows special_characters_check.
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
    
    public void resizeEditText(int height) {
        if (mEditText != null) {
            ViewGroup.LayoutParams params = mEditText.getLayoutParams();
            if (params != null) {
                params.height = height;
                // A disabled field gets 9f passed through CommonUtil.dip2px as top and bottom
                // padding, with zero left and right padding; an enabled field keeps its padding.
                if (!mEditText.isEnabled() && mContext != null) {
                    int padding = CommonUtil.dip2px(mContext, 9f);
                    mEditText.setPadding(0, padding, 0, padding);
                }
                mEditText.setLayoutParams(params);
            }
        }
    }
    
    protected abstract <T> int getEditHintResId(T t);
    
    protected abstract <T> int getEditPrefixResId(T t);
    
    protected abstract <T> String getEditDefaultValue(T t);
    
    public void setText(String value) {
        if (mEditText != null) {
            mEditText.setText(value);
            // The cursor moves to the end only for non-empty text, e.g. to 5 for "hello".
            if (value != null && value.length() > 0) {
                mEditText.setSelection(value.length());
            }
        }
    }
    
    public void setImageViewClickListener(View.OnClickListener listener) {
        if (mMyImageView != null && listener != null) {
            // Attaching a listener also makes the image visible; a null listener leaves both the
            // visibility and any existing listener unchanged.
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

    public void setSelection(int index) {
        if (mEditText != null) {
            // EditText.setSelection throws IndexOutOfBoundsException for an index outside 0 to the
            // current text length.
            mEditText.setSelection(index);
        }
    }
    
    public void setFilters(InputFilter[] filters) {
        if (mEditText != null) {
            if (filters != null) {
                // A null array is ignored, so the existing filters stay.
                mEditText.setFilters(filters);
            }
        }
    }
    
    public void setTextViewStarVisible(boolean enable){
        if(mTextViewStar != null){
            if(enable){
                // When hidden, the star keeps its text; INVISIBLE rather than GONE keeps its
                // space, so the prefix does not shift.
                mTextViewStar.setText("*");
            }

            mTextViewStar.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }
    }
}

/*
 * Builds a row with a prefix label and a RatingBar, inflated from
 * module_base_text_star_with_prefix. initViewElements finds the views and sets the star count and
 * step size from the subclass, falling back to 5 stars and a step of 1. initViewValue then sets
 * the prefix and the starting rating. setText and initViewValue apply the same validity rule to
 * incoming values, and that rule reads the bar's step size, so initViewElements must run before
 * any value is applied.
 */
package com.ralbera.cardboo.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.middleware.ui.BaseEditItem;

/**
 * 自定义编辑控件的基类（带前缀（左边），星级评分）
 */

public abstract class BaseEditItemStar extends BaseEditItem {

    /**
     * 默认星级数（也是评分上限）
     */
    private final static int KHH_CARDBOOK_DEFAULT_STAR_NUMBER = 5;

    /**
     * 默认递增1
     */
    private final static float KHH_CARDBOOK_DEFAULT_STEP_SIZE = 1;

    /**
     * 静态控件前缀名称
     */
    protected TextView mTextView = null;

    /**
     * 评分控件
     */
    protected RatingBar mRatingBar = null;

    /**
     * 右侧图片控件
     */
    protected MyImageView mMyImageView = null;

    public BaseEditItemStar(Context context) {
        super(context);
    }

    @Override
    protected int getViewResId() {
        return R.layout.module_base_text_star_with_prefix;
    }

    @Override
    protected void initViewElements() {
        initViewItem();

        if (mRatingBar != null) {
            // 设置最大取值（默认5个级别）
            int starNumer = getStarNumber();
            // A count of zero or less falls back to 5, and setMax gets the same number, so the
            // maximum always equals the visible stars.
            if (starNumer <= 0) {
                starNumer = KHH_CARDBOOK_DEFAULT_STAR_NUMBER;
                mRatingBar.setNumStars(starNumer);
                mRatingBar.setMax(starNumer);
            } else {
                mRatingBar.setNumStars(starNumer);
                mRatingBar.setMax(starNumer);
            }

            // 设置递增幅度（默认1）
            float stepSize = getStepSize();
            // A step of zero or less falls back to 1, so a subclass returning 0 gets whole-star
            // steps.
            if (stepSize <= 0) {
                stepSize = KHH_CARDBOOK_DEFAULT_STEP_SIZE;
                mRatingBar.setStepSize(stepSize);
            } else {
                mRatingBar.setStepSize(stepSize);
            }
        }

    }

    @Override
    protected <T> void initViewValue(T t) {
        initViewItem();

        // 显示静态文字
        if (mTextView != null) {
            int prefixResId = getEditPrefixResId(t);
            if (prefixResId > 0) {
                mTextView.setText(prefixResId);
            }
        }

        if (mRatingBar != null) {
            float value = getDefaultValue(t);
            // A value becomes 0 if it is not above zero, is not a whole multiple of the step, or
            // is above 5. For example, with step 0.5 the value 2.5 is kept, while 2.3 (2.3 % 0.5
            // is 0.3) and 6 both reset to 0.
            if (value <= 0 || value % mRatingBar.getStepSize() != 0 || value > KHH_CARDBOOK_DEFAULT_STAR_NUMBER) {
                value = 0;
            }
            mRatingBar.setRating(value);
        }
    }

    @Override
    public <T> T getValue(T t) {
        if (mRatingBar != null) {
            // 底层返回的值是Float类型
            float rating = mRatingBar.getRating();
            String rate = String.valueOf(rating);
            return (T) rate;
        }
        return (T) "0";
    }

    /**
     * Looks up only views that are still null, so calls from both hooks keep the first references.
     */
    protected void initViewItem() {
        if (mView != null) {
            if (mTextView == null) {
                mTextView = (TextView) mView.findViewById(getTextViewResId());
            }

            if (mRatingBar == null) {
                mRatingBar = (RatingBar) mView.findViewById(getRatingBarViewResId());
            }

            if (mMyImageView == null) {
                mMyImageView = (MyImageView) mView.findViewById(getMyImageViewResId());
            }

        }
    }

    private int getTextViewResId() {
        return R.id.edit_text_star_base_textview;
    }

    private int getRatingBarViewResId() {
        return R.id.edit_text_star_base_ratingBar;
    }

    private int getMyImageViewResId() {
        return R.id.edit_text_star_base_imageview_delete;
    }

    /**
     * 设置RatingBar是否可以点击
     */
    public void setRatingBarEnable(boolean enable) {
        if (mRatingBar != null) {
            // Indicator mode shows the rating but ignores touch, so enabling means leaving
            // indicator mode.
            mRatingBar.setIsIndicator(!enable);
        }
    }

    public void resizeTextview(int width, int height) {
        RelativeLayout layout = (RelativeLayout) mView.findViewById(R.id.edit_text_star_base_relativeLayout);
        if (layout != null) {
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
                layout.setLayoutParams(params);
            }
        }
    }

    public void setRatingBarChangeListener(RatingBar.OnRatingBarChangeListener listener) {
        if (mRatingBar != null) {
            // A null listener is ignored, so any existing listener stays attached.
            if (listener != null) {
                mRatingBar.setOnRatingBarChangeListener(listener);
            }
        }
    }

    /**
     * 得到左边前缀文字的资源 ID
     * 
     * @param t
     */
    protected abstract <T> int getEditPrefixResId(T t);

    protected abstract <T> float getDefaultValue(T t);

    /**
     * 得到右边星级数（如果没有配置取值缺省值： 5颗）
     */
    protected abstract int getStarNumber();

    /**
     * 得到递增幅度（如果没有配置，默认1）
     */
    protected abstract float getStepSize();

    public void setText(String rateValue) {
        if (mRatingBar != null && rateValue != null && rateValue.trim().length() > 0) {

            // Null or blank text is skipped by the check above, but other non-numeric text such as
            // "abc" makes Float.valueOf throw NumberFormatException.
            float value = Float.valueOf(rateValue);
            if (value <= 0 || value % mRatingBar.getStepSize() != 0 || value > KHH_CARDBOOK_DEFAULT_STAR_NUMBER) {
                value = 0;
            }
            mRatingBar.setRating(value);
        }
    }
}

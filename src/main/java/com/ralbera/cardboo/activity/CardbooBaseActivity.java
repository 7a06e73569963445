/*
 * Abstract base activity that supplies an optional title bar and progress dialog helpers to the
 * app's screens. onCreate loads UserPreferences for subclasses to use. initTitle is not called
 * from onCreate, so a subclass calls it once its layout is set. initTitle finds the title view by
 * the id the subclass returns, fills in the name, runs the subclass's left and right button hooks,
 * then finds the title container. A non-positive id skips all of this, leaving mTitleView null, so
 * setTitleButton and setTitleVisible then do nothing.
 */
package com.ralbera.cardboo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.MyTitleButton;
import com.ralbera.cardboo.util.ProgressDialogUtil;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.ui.BaseActivity;

/**
 * CardbooBaseActivity class
 * 
 * description:基础activity
 * 
 */
public abstract class CardbooBaseActivity extends BaseActivity {

	/** Bundle 中的所传的URL */
	public static final String STR_BUNDLE_URL = "Url";

	// title 基础布局
	private View mTitleView = null;

	// title标题容器
	public RelativeLayout mTitleLayoutContainer = null;

	// 标题
	public TextView mTitleNameView = null;

	// 右边按钮和左边按钮
	public MyTitleButton mTitleRightButton = null;
	public MyTitleButton mTitleLeftButton = null;

	// 用户信息
	protected UserPreferences mUserPreferences = null;

	/**
	 * 获取标题布局的ResId,需要初始化标题的，重写此方法，返回标题布局的res id 否则请返回0
	 * 
	 * @return
	 */
	protected abstract int getTitleViewResId();

	/**
	 * 获取标题名字
	 * 
	 * @return 如果不需要标题，返回0
	 */
	protected abstract int getTitleNameResId();

	/**
	 * 初始化左上角按钮,需要显示，让用户点，请在这里初始化
	 */
	protected abstract void initTitleLeftButton();

	/**
	 * 初始化右上角按钮，请在这里写
	 */
	protected abstract void initTitleRightButton();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so a subclass must call super.onCreate before reading
		// mUserPreferences.
		mUserPreferences = UserPreferences.getInstance(this);
	}

	/**
	 * 初始化标题
	 */
	public void initTitle() {
		int titleResId = getTitleViewResId();
		// Any id of 0 or less skips the whole title setup.
		if (titleResId > 0) {
			mTitleView = (View) findViewById(titleResId);
			if (mTitleView != null) {
				initTitleName();
				// set title button
				initTitleLeftButton();
				initTitleRightButton();
				// set Title container layout
				initTitleContainer();
			}
		}
	}

	/**
	 * 初始化标题的标题name
	 */
	private void initTitleName() {
		if (mTitleView != null) {
			// The name view is searched in the whole activity layout, not only inside mTitleView.
			mTitleNameView = (TextView) findViewById(R.id.module_activity_title_textView);
			if (mTitleNameView != null) {
				int titleNameResId = getTitleNameResId();
				if (titleNameResId > 0) {
					mTitleNameView.setText(titleNameResId);
				}
			}
		}
	}

	/**
	 * initTitleContainer
	 * 
	 * description:初始化标题container
	 */
	private void initTitleContainer() {
		if (mTitleView != null) {
			mTitleLayoutContainer = (RelativeLayout) findViewById(R.id.module_activity_title_relativeLayout);
		}
	}

	/**
	 * 设置按钮状态
	 * 
	 * @param isleft
	 *            是否左边按钮
	 * @param visible
	 * @param textResId
	 *            如果不设置文字笼统的按钮显示，请填0
	 * @param listener
	 */
	protected void setTitleButton(boolean isleft, boolean visible, int textResId, View.OnClickListener listener) {
		if (mTitleView != null) {

			MyTitleButton btn = getTitleButton(isleft);

			if (btn != null) {
				// The button is shown only when visible is true and textResId is positive; a 0 id
				// hides it and no listener is attached.
				if (visible && textResId > 0) {
					btn.setVisibility(View.VISIBLE);
					btn.setText(textResId);
					btn.setOnClickListener(listener);
				} else {
					btn.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 设置按钮状态
	 * 
	 * @param isleft
	 *            是否左边按钮
	 * @param visible
	 * @param text
	 *            如果不设置文字笼统的按钮显示，请设为null
	 * @param listener
	 */
	protected void setTitleButton(boolean isleft, boolean visible, String text, View.OnClickListener listener) {
		if (mTitleView != null) {
			MyTitleButton btn = getTitleButton(isleft);
			if (btn != null) {
				// 需要显示，且按钮Text不为null
				if (text != null && visible) {
					btn.setVisibility(View.VISIBLE);
					btn.setText(text);
					btn.setOnClickListener(listener);
				} else {
					btn.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 获得按钮
	 * 
	 * @param isleft
	 *            是否左边按钮
	 * @return
	 */
	private MyTitleButton getTitleButton(boolean isleft) {
		// Each call looks the button up again inside mTitleView and stores it in the matching
		// public field; the result is null while the title is not initialized.
		MyTitleButton btn = null;
		if (mTitleView != null) {
			if (isleft) {
				mTitleLeftButton = (MyTitleButton) mTitleView
						.findViewById(R.id.module_activity_title_button_left);
				btn = mTitleLeftButton;
			} else {
				mTitleRightButton = (MyTitleButton) mTitleView
						.findViewById(R.id.module_activity_title_button_right);
				btn = mTitleRightButton;
			}
		}
		return btn;
	}

	/**
	 * setTitleVisible void
	 * 
	 * description: 设置title是否显示
	 * 
	 * @param isShow
	 *            是否显示
	 */
	public void setTitleVisible(boolean isShow) {
		if (mTitleView != null) {
			if (isShow) {
				mTitleView.setVisibility(View.VISIBLE);
			} else {
				mTitleView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * closeActivty void
	 * 
	 * description:关闭当前窗口
	 * 
	 * 
	 */
	protected void closeActivty() {
		finish();
	}

	/**
	 * showProgressBar void
	 * 
	 * description:显示进度条
	 * 
	 * @param resId
	 */
	protected void showProgressBar(int resId) {
		// Unlike the title checks, 0 passes here, so a 0 message id still opens a dialog.
		if (resId >= 0) {
			ProgressDialogUtil.ProgressDialogParams params = new ProgressDialogUtil.ProgressDialogParams();
			params.mMessageResId = resId;
			ProgressDialogUtil.showProgressDialog(this, params);
		}
	}

	/**
	 * showProgressBar
	 * 
	 * description:显示进度条
	 * 
	 * @param resId
	 * @param isCancleable
	 */
	protected void showProgressBar(int resId, boolean isCancleable) {
		if (resId >= 0) {
			ProgressDialogUtil.ProgressDialogParams params = new ProgressDialogUtil.ProgressDialogParams();
			params.mCancleable = isCancleable;
			params.mMessageResId = resId;
			ProgressDialogUtil.showProgressDialog(this, params);
		}
	}

	/**
	 * hideProgressBar void
	 * 
	 * description:隐藏进度条
	 * 
	 * 
	 */
	protected void hideProgressBar() {
		// Closes whatever dialog ProgressDialogUtil is tracking; it is called whether or not
		// showProgressBar actually opened one.
		ProgressDialogUtil.hideProgressDialog();
	}
}

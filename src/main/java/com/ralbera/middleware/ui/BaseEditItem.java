/*
 * Handles the create step of an edit control: inflate the subclass's layout, find its views, then
 * fill them from the data. Subclasses still supply save and getValue.
 */
package com.ralbera.middleware.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ralbera.middleware.ui.interfaces.BaseEditItemInterface;

/**
 * 编辑控件的基类：create 时加载 getViewResId() 的布局，依次调用 initViewElements 与 initViewValue
 */
public abstract class BaseEditItem implements BaseEditItemInterface {

	/**
	 * 上下文
	 */
	protected Context mContext = null;

	/**
	 * create 加载的视图
	 */
	protected View mView = null;

	public BaseEditItem(Context context) {
		mContext = context;
	}

	/**
	 * 加载布局，初始化控件与显示的值
	 * 
	 * @param data 初始化用的数据，可为 null
	 * @return 视图，context 为 null 时为 null
	 */
	@Override
	public <T> View create(T data) {
		if (mContext == null) {
			return null;
		}
		// Inflated with no parent, so the caller attaches the view. Each call replaces mView, so
		// only the latest view is kept.
		mView = LayoutInflater.from(mContext).inflate(getViewResId(), null);
		if (mView != null) {
			// Views are found first so that initViewValue can use the fields that initViewElements
			// has set.
			initViewElements();
			initViewValue(data);
		}
		return mView;
	}

	/**
	 * 默认不检查，总是有效（需要检查的控件重载）
	 */
	@Override
	public boolean check() {
		return true;
	}

	/**
	 * 控件的布局资源id
	 */
	protected abstract int getViewResId();

	/**
	 * 查找并设置控件
	 */
	protected abstract void initViewElements();

	/**
	 * 以数据初始化显示的值
	 */
	protected abstract <T> void initViewValue(T data);
}

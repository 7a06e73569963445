/*
 * Holds the context, inflater and root view shared by UI modules. A null context leaves the
 * inflater null, so createView then does nothing.
 */
package com.ralbera.cardboo.ui.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseModule {
	protected LayoutInflater mInflater = null;
	protected Context mContext = null;
	protected View mView = null;
	
	public BaseModule(Context context) {
		mInflater = null;
		mContext = null;
		mView = null;
		
		if (context != null) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
	}

	protected void createView() {
		if (null == mInflater) {
			return;
		}
		
		// An id of 0 or less means the subclass has no layout, and mView stays null.
		if (getViewResId() > 0) {
			mView = mInflater.inflate(getViewResId(), null);
			mView.setTag(this);
		}
	}
	
	protected abstract int getViewResId();
}

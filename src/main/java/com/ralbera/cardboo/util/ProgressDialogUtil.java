/*
 * Shows and hides a single spinner progress dialog kept in a static field, applying the icon,
 * message, cancelability and cancel listener from a parameter object on each show.
 */
package com.ralbera.cardboo.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One dialog is shared by all callers. It is built with the caller's context and reused until
 * hideProgressDialog is called or a caller passes a different context.
 */
public class ProgressDialogUtil {
	private static ProgressDialog mProgressDialog = null;
	private static final int DEFAULT_TYPE = ProgressDialog.STYLE_SPINNER;
	public static class ProgressDialogParams {
		public int mIconResId = 0;
		public int mTitleResId = 0;
		public int mMessageResId = 0;
		public int mProgressType = DEFAULT_TYPE;
		public String mMessageString = null;
		public boolean mCancleable = true;
		public DialogInterface.OnCancelListener mOnCancelListener = null;
	}
	
	public static void showProgressDialog(Context context, ProgressDialogParams params) {
		if (context == null || params == null ) {
			return;
		}
		// Ownership is compared by identity; a non-Activity context never becomes the owner, so
		// getOwnerActivity stays null and each call with such a context builds a new dialog.
		if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != context) {
			mProgressDialog = new ProgressDialog(context);
			if (mProgressDialog == null) {
				return;
			}
			if (context instanceof Activity) {
				mProgressDialog.setOwnerActivity((Activity) context);
			}
		}
		if (params.mIconResId > 0) {
			mProgressDialog.setIcon(params.mIconResId);
		}
		// A message resource above zero wins over mMessageString; if neither is set, a reused
		// dialog keeps its earlier message.
		if (params.mMessageResId > 0) {
			mProgressDialog.setMessage(context.getString(params.mMessageResId));
		} else if (params.mMessageString != null && params.mMessageString.length() > 0) {
			mProgressDialog.setMessage(params.mMessageString);
		}
	    mProgressDialog.setProgressStyle(DEFAULT_TYPE);
	    // A listener set by an earlier call stays on a reused dialog when this call gives none.
	    if (params.mCancleable && params.mOnCancelListener != null) {
	    	mProgressDialog.setOnCancelListener(params.mOnCancelListener);
	    }
	    mProgressDialog.setCancelable(params.mCancleable);
	    mProgressDialog.show();
	}
	
	/**
	 * Clearing the field makes the next show build a fresh dialog.
	 */
	public static void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}

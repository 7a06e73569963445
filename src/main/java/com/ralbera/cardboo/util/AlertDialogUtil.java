/*
 * Wraps AlertDialog.Builder so callers fill an AlertDialogParams and get back a dialog already on
 * screen. Every text, list or view builder goes through createBuilder for icon, title, buttons and
 * cancel listener, then adds its own content and finishes with show. A null context or null params
 * yields null, and nothing is shown. The convenience overloads fill in params with an OK button
 * whose listener only dismisses. The date and time pickers stand apart and start from the current
 * clock.
 */
package com.ralbera.cardboo.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ralbera.cardboo.R;

import java.util.Calendar;

/**
 * 对话框工具：文字提示、单选列表、多选列表、自定义视图、日期和时间选择。
 * A resource id of zero or less means "not set"; a message resource id takes priority over
 * mMessageString. Every builder shows its dialog before returning it.
 */
public class AlertDialogUtil {

	public static class AlertDialogParams {
		public int mIconResId = 0;
		public int mTitleResId = 0;
		public int mMessageResId = 0;
		public String mMessageString = null;

		/** 单选列表项及其点击监听器，mSingleCheckedItemIndex为-1时不选中任何项 */
		public String[] mItems = null;
		/**
		 * Receives which as the tapped index; a single-choice dialog stays open after a tap unless
		 * this listener closes it.
		 */
		public DialogInterface.OnClickListener mItemClickListener = null;
		public int mSingleCheckedItemIndex = -1;

		/** 多选列表的选中状态及其监听器 */
		public boolean[] mMultiCheckedItems = null;
		/**
		 * Gets each toggle with its index and new checked state.
		 */
		public DialogInterface.OnMultiChoiceClickListener mMultiClickListener = null;

		public int mPositiveButtonResId = 0;
		public DialogInterface.OnClickListener mPositiveButtonClickListener = null;
		public int mNegativeButtonResId = 0;
		public DialogInterface.OnClickListener mNegativeButtonClickListener = null;

		/**
		 * Fires when the dialog is cancelled by the back key or an outside touch, not when a
		 * button dismisses it.
		 */
		public DialogInterface.OnCancelListener mOnCancelListener = null;
	}

	/**
	 * 文字提示对话框
	 */
	public static AlertDialog textAlert(Context context, AlertDialogParams params) {
		AlertDialog.Builder builder = createBuilder(context, params);
		if (builder == null) {
			return null;
		}
		setMessage(context, builder, params);
		return show(builder);
	}

	/**
	 * 单选列表对话框；点击列表项时调用mItemClickListener，which为项的序号
	 */
	public static AlertDialog singleChoseAlert(Context context, AlertDialogParams params) {
		AlertDialog.Builder builder = createBuilder(context, params);
		if (builder == null) {
			return null;
		}
		// With null items the dialog shows only its title and buttons.
		if (params.mItems != null) {
			// The index is passed unchanged, so -1 leaves every row unchecked.
			builder.setSingleChoiceItems(params.mItems, params.mSingleCheckedItemIndex, params.mItemClickListener);
		}
		return show(builder);
	}

	/**
	 * 多选列表对话框；mMultiCheckedItems为null时所有项都不选中
	 */
	public static AlertDialog multiChoseAlert(Context context, AlertDialogParams params) {
		AlertDialog.Builder builder = createBuilder(context, params);
		if (builder == null) {
			return null;
		}
		if (params.mItems != null) {
			// The checked array is read by index alongside mItems, so when it is non-null it
			// should be at least as long as mItems.
			builder.setMultiChoiceItems(params.mItems, params.mMultiCheckedItems, params.mMultiClickListener);
		}
		return show(builder);
	}

	/**
	 * 以view为内容的对话框
	 */
	public static AlertDialog showAlertDialog(Context context, View view, AlertDialogParams params) {
		AlertDialog.Builder builder = createBuilder(context, params);
		if (builder == null) {
			return null;
		}
		setMessage(context, builder, params);
		// Both the message and the view can be set; the view appears below any message.
		if (view != null) {
			builder.setView(view);
		}
		return show(builder);
	}

	/**
	 * 只有确定按钮的提示对话框；titleResId小于等于0时不显示标题
	 */
	public static AlertDialog showAlertDialog(Context context, int titleResId, int messageResId) {
		// Example: showAlertDialog(ctx, 0, R.string.x) gives a dialog with no title, that message
		// and an OK button that closes it.
		AlertDialogParams params = new AlertDialogParams();
		params.mTitleResId = titleResId;
		params.mMessageResId = messageResId;
		params.mPositiveButtonResId = android.R.string.ok;
		params.mPositiveButtonClickListener = getDismissListener();
		return textAlert(context, params);
	}

	/**
	 * Same as the id overload but with literal text; a null or empty message leaves only the title
	 * and the OK button.
	 */
	public static AlertDialog showAlertDialog(Context context, int titleResId, String message) {
		AlertDialogParams params = new AlertDialogParams();
		params.mTitleResId = titleResId;
		params.mMessageString = message;
		params.mPositiveButtonResId = android.R.string.ok;
		params.mPositiveButtonClickListener = getDismissListener();
		return textAlert(context, params);
	}

	/**
	 * 错误提示对话框，标题为“提示”
	 */
	public static AlertDialog showErrorDialog(Context context, int messageResId) {
		return showAlertDialog(context, R.string.tips_attention, messageResId);
	}

	/**
	 * 日期选择对话框，初始为今天
	 */
	public static void showDateSetDialog(Context context, DatePickerDialog.OnDateSetListener listener) {
		if (context == null) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
		// is needed.
		new DatePickerDialog(context, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 时间选择对话框（24小时制），初始为当前时间
	 */
	public static void showTimeSetDialog(Context context, TimePickerDialog.OnTimeSetListener listener) {
		if (context == null) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		new TimePickerDialog(context, listener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				true).show();
	}

	/**
	 * Every public builder passes this null back unchanged; a button appears only when its text id
	 * is positive, so a listener set without an id is ignored.
	 */
	private static AlertDialog.Builder createBuilder(Context context, AlertDialogParams params) {
		if (context == null || params == null) {
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (params.mIconResId > 0) {
			builder.setIcon(params.mIconResId);
		}
		if (params.mTitleResId > 0) {
			builder.setTitle(params.mTitleResId);
		}
		if (params.mPositiveButtonResId > 0) {
			builder.setPositiveButton(params.mPositiveButtonResId, params.mPositiveButtonClickListener);
		}
		if (params.mNegativeButtonResId > 0) {
			builder.setNegativeButton(params.mNegativeButtonResId, params.mNegativeButtonClickListener);
		}
		if (params.mOnCancelListener != null) {
			builder.setOnCancelListener(params.mOnCancelListener);
		}
		return builder;
	}

	private static void setMessage(Context context, AlertDialog.Builder builder, AlertDialogParams params) {
		if (params.mMessageResId > 0) {
			builder.setMessage(context.getString(params.mMessageResId));
		} else if (params.mMessageString != null && params.mMessageString.length() > 0) {
			builder.setMessage(params.mMessageString);
		}
	}

	private static AlertDialog show(AlertDialog.Builder builder) {
		// create and then show, so the caller gets the live dialog and can dismiss or change it
		// later.
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	private static DialogInterface.OnClickListener getDismissListener() {
		// A new listener per call; it only dismisses, so OK closes the dialog with no further
		// action.
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
	}
}

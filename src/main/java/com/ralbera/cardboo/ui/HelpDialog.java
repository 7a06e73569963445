/*
 * A dialog that treats any touch release it receives as a tap: it calls the registered listener
 * and then closes itself. Until a listener is set with setClickListener, touches get only the
 * default Dialog handling.
 */
package com.ralbera.cardboo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

public class HelpDialog extends Dialog {
	/* 
	 * 上下文
	 */
	private Context mContext = null;
	/*
	 * 点击触发事件，触发后关闭界面
	 */
	private View.OnClickListener mClickListener = null;
	//构造函数
	public HelpDialog(Context context) {
		super(context);		
		this.mContext = context;
	}
	//构造函数
	public HelpDialog(Context context, int theme) {
		super(context, theme);		
		this.mContext = context;
	}
	//构造函数
	public HelpDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
	}
	//设置按键触发事件
	public void setClickListener(View.OnClickListener listener){
		// A null listener is ignored, so once a listener is set it cannot be cleared.
		if(listener != null){
			this.mClickListener=listener;
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event != null && mClickListener != null){
			switch (event.getAction()){
			case MotionEvent.ACTION_UP:
				// The listener receives null instead of a view, so it must not rely on its
				// argument.
				mClickListener.onClick(null);				
				dismiss();
				break;		
			default:			
				break;
			}	
		}
		return super.onTouchEvent(event);
	}

}

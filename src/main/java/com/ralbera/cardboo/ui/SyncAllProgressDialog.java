/*
 * An alert dialog that shows sync progress as a whole-number percentage. Callers set max, then
 * pass raw progress to setProgress. Each change sends a message to a handler created in onCreate,
 * which turns progress/max into a percentage and moves the bar and label only when that integer
 * changes.
 */
package com.ralbera.cardboo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbera.cardboo.R;

public class SyncAllProgressDialog extends AlertDialog {

	private ProgressBar mProgress = null;
	private TextView mPercentTextView = null;
	private Handler mViewUpdateHandler;
	private int max = 0;
	private int progress = 0;
	private int prev = 0;
	
	public SyncAllProgressDialog(Context context) {
		super(context);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		View view = inflater.inflate(R.layout.module_progress_dialog,null);
		
		mProgress = (ProgressBar)view.findViewById(R.id.progressBar1);
		mPercentTextView = (TextView)view.findViewById(R.id.percent_text_view);
		setView(view);
		
		mProgress.setIndeterminate(false);    // 确定型进度条标志
		mProgress.setMax(100);                // 进度条总共100个阶段
		
		mViewUpdateHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);				
				
				// A progress of 0 is skipped, so the bar stays at its start until the first
				// non-zero value.
				if(progress != 0){
					double value = ((double) SyncAllProgressDialog.this.progress) / (SyncAllProgressDialog.this.max);
					// Example: progress 37 of max 120 gives 0.308, truncated to 30 and shown as
					// 30%. With max 0 and positive progress the quotient is infinite and casts to
					// Integer.MAX_VALUE, which fails the 100 test, so nothing changes.
					int nValue = (int)(value * 100);
					// 如果两次百分比对应的整数产生了变化，则进度条往前走一格，否则不动
					if (SyncAllProgressDialog.this.prev != nValue && nValue <= 100) {
						prev = nValue;
						mProgress.setProgress(prev);
						mPercentTextView.setText(new StringBuilder(String.valueOf(prev)).append("%").toString());
					}										
				}
			}
		};	
		// Shows any progress that was set before the dialog was created.
		onProgressChanged();
		super.onCreate(savedInstanceState);
	}
	
	private void onProgressChanged(){
		// Before onCreate the handler is null, so progress is only stored.
		if(mViewUpdateHandler != null){
			mViewUpdateHandler.sendEmptyMessage(0);
		}
	}
	
	public int getProgress() {
		return progress;
	}
		
	public void setProgress(int value) {
		progress = value;
		onProgressChanged();			
	}
		
	public int getMax() {
		return max;
	}
		
	public void setMax(int value) {
		// Changing max does not refresh the display; the new max takes effect on the next
		// setProgress.
		max = value;
	}
		
}

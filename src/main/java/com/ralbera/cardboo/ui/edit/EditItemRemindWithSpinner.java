/*
 * Reminder-time picker made of a label and a spinner. The spinner entries are the labels in
 * mRemindArrValue, each paired by index with a minute count in mRemindArrKey. Views are looked up
 * lazily from mView, and initViewValue installs the adapter. getValue returns the selected label,
 * getRemindTime its minutes, and setSelectRemind selects by minutes. setSelectRemind and
 * setSpinnerEnabled use the spinner without a null check, so the views must be resolved first.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.ui.MySpinner;
import com.ralbera.middleware.ui.BaseEditItem;

/*
 * 提醒时间选择
 */
public class EditItemRemindWithSpinner extends BaseEditItem {
	private TextView mTextView = null;
	private MySpinner mRemindSpinner = null;
	private ArrayAdapter<String> mRemindSpinnerAdapter = null;
	
	/**
	 * Spinner labels; their order must match mRemindArrKey, because a position in one indexes the
	 * other.
	 */
	private final String[] mRemindArrValue = 
		{
			"不提醒","30分钟","1小时", "2小时","3小时","12小时","24小时","2天","1周"
		};
	// remind time in minutes, index-aligned with mRemindArrValue
	private final int[] mRemindArrKey = 
		{
			0,30,60, 120,180,720,1440,1440*2,7*1440,
		};
	
	public EditItemRemindWithSpinner(Context context){
		super(context);
	}
	
	@Override
	public <T> boolean save(T data) {
		// Nothing is written to data; true only signals that data and the spinner both exist.
		if(data == null || mRemindSpinner == null){
			return false;
		}
			
		return true;
	}

	@Override
	public <T> T getValue(T data) {
		if(mRemindSpinner == null){
			return null;
		}
		
		return getRemind();
	}
	/**
	 * Returns the selected entry's label cast to the caller's type; a spinner with no selected
	 * item makes getSelectedItem return null and toString throw.
	 */
	private <T> T getRemind(){
		String mRemind = null;
		if(mRemindSpinner != null){
			StringBuilder value = new StringBuilder();
			if(value != null){
				value.append(mRemindSpinner.getSelectedItem().toString());
				mRemind = value.toString();
			}
		}
		return (T) mRemind;
	}
	public int getRemindTime(){
		int mRemindValue = 0;
		if(mRemindSpinner != null){
			StringBuilder value = new StringBuilder();
			if(value != null){
				// Maps the spinner position to minutes, e.g. position 3 gives 120; a position past
				// the table leaves 0.
				if(mRemindSpinner.getSelectedItemPosition() < mRemindArrKey.length){
					mRemindValue = mRemindArrKey[mRemindSpinner.getSelectedItemPosition()];
				}
			}
		}
		return mRemindValue;
	}

	
	@Override
	protected int getViewResId() {
		return R.layout.module_remind_input;
	}
	private int getTextViewResId(){
		return R.id.module_remind_input_textview;
	}
	private int getRemindSpinnerResId(){
		return R.id.module_remind_input_spinner;
	}

	@Override
	protected void initViewElements() {
		initViewItem();
	}

	@Override
	protected <T> void initViewValue(T data) {
		// Resolves the views again in case mView was not ready when initViewElements ran; each
		// lookup only runs while its field is still null.
		initViewItem();
		
		if(mContext == null || mTextView == null || mRemindSpinner == null){
			return;
		}

		//设置textview
		mTextView.setText(getTextViewPrefixResId());
		
		//设置spinner
		mRemindSpinnerAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
				mRemindArrValue);
		// A new adapter is built from the fixed labels on each call and replaces the spinner's
		// current one.
		mRemindSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mRemindSpinner.setAdapter(mRemindSpinnerAdapter);
	}
	
	private int getTextViewPrefixResId(){
		return R.string.remind;
	}
	
	private void initViewItem(){
		if(mView != null){
			if(mTextView == null){
				mTextView = (TextView)mView.findViewById(getTextViewResId());
			}
			if(mRemindSpinner == null){
				mRemindSpinner = (MySpinner)mView.findViewById(getRemindSpinnerResId());
			}
		}
	}
	
	public void resizeTextview(int width,int height){
		// Only the width is applied to the found layout; if the lookup returns null, nothing is
		// resized.
		RelativeLayout remindInputLayout = (RelativeLayout)mView.findViewById(R.id.module_address_input_relativeLayout);
		if(remindInputLayout != null){
			ViewGroup.LayoutParams background = remindInputLayout.getLayoutParams();
			if( background != null ){
				background.width = width;
				remindInputLayout.setLayoutParams(background);
			}
		}
	}
	public void setSelectRemind(int RemindTime){
		// Selects the position whose minute count equals RemindTime, e.g. 1440 selects index 6; a
		// value not in the table leaves the selection unchanged.
		for(int i=0; i<mRemindArrKey.length; i++){
			if(RemindTime == mRemindArrKey[i]){
				mRemindSpinner.setSelection(i);
			}
		}
	}
	
	public void setSpinnerEnabled(boolean enabled){
		mRemindSpinner.setEnabled(enabled);
	}
}

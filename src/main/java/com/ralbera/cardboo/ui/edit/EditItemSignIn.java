/*
 * Hosts a fixed two-text layout: inflating it binds a label view and a value view, and two setters
 * fill them. Only the two-argument constructor inflates the layout, so the setters check that each
 * view exists before writing to it.
 */
package com.ralbera.cardboo.ui.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbera.cardboo.R;

public class EditItemSignIn extends LinearLayout {
	/**
	 * Used only inside the two-argument constructor to inflate the layout into this view.
	 */
	private LayoutInflater mLayoutInflater = null;
	// 控件
	protected TextView mTextView1=null;
	protected TextView mTextView2=null;
	
	/**
	 * Nothing is inflated here, so both text views stay null and the setters below do nothing.
	 */
	public EditItemSignIn(Context context) {
		super(context);	
    }
    public EditItemSignIn(Context context, AttributeSet attrs) {  
        super(context, attrs);   
        
        mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // which is why findViewById works on the next lines.
        mLayoutInflater.inflate(R.layout.module_base_text_with_text, this);
        mTextView1 = (TextView)findViewById(R.id.text_text_base_textview);
        mTextView2 = (TextView)findViewById(R.id.text_text_base_edittext);
    }
    
    /**
     * Shows the given string as-is in the first text view. It does nothing when the layout was
     * never inflated.
     */
    public void setPrefixTextResId(String res){
    	if (mTextView1!=null) {
			mTextView1.setText(res);
		}
    }
	public void setTextView(String textString){
		if (mTextView2 != null) {
			mTextView2.setText(textString);
		}
	}	
}

/*
 * Starts a phone call for a card. call() merges the card's mobile and telephone lists, then either
 * dials the single number through a system call intent or, when there are several, shows a
 * CallAlert so the user can pick one. The shared instance comes from getInstance(), which creates
 * it on first use. The protected resource-id getters and showCallAlertDialog let a subclass change
 * the warning strings or the picker.
 */
package com.ralbera.cardboo.ui.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.alter.CallAlert;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

import java.util.ArrayList;

public class MyCallManager {

	private static MyCallManager mInstance = null;

	/**
	 * Creates the instance on the first call and returns the same object afterwards; there is no
	 * locking around the null check.
	 */
	public static MyCallManager getInstance()
	{
		if( mInstance == null )
		{
			mInstance = new MyCallManager();
		}
		return mInstance;
	}
	
	/**
	 * Protected so a subclass can extend the manager, though getInstance only ever builds a plain
	 * MyCallManager.
	 */
	protected MyCallManager()
	{
	}
	
	/*
	 *****************************************************************************
	 *				<!-- Get resource id extension function
	 *****************************************************************************
	 */
	protected int getNullNumWarningResId()
	{
		return R.string.no_number_to_call;
	}
	
	protected int getNullCallIntentWarningResId()
	{
		return R.string.not_find_system_intent;
	}
	/*
	 *****************************************************************************
	 *				end up -->
	 *****************************************************************************
	 */
	
	/**
	 * This function is used to start telephone call
	 * @param context
	 * @param model
	 * @return true if the call was handled, otherwise false
	 */
	public boolean call( Context context , CardModel model )
	{
		// The result means the request was handled, not that a call was placed: a card with no
		// numbers returns true after its toast, while null inputs return false.
		boolean result = false;
		
		do 
		{	
			if( model == null || context == null )
			{
				break;
			}
			
			ArrayList<String> phoneList = new ArrayList<String>();
			if( phoneList == null )
			{
				break;
			}
			
			// Mobile numbers are added before landlines, so the picker lists mobiles first; a
			// number present in both lists appears twice.
			if( model.mMoblieList != null && model.mMoblieList.size() > 0 )
			{
				phoneList.addAll( model.mMoblieList );
			}
			
			if( model.mTelephoneList != null && model.mTelephoneList.size() > 0 )
			{		
				phoneList.addAll( model.mTelephoneList );
			}
			
			if( phoneList.size() <= 0 )
			{
				ToastUtil.showToast(context , Toast.LENGTH_LONG, getNullNumWarningResId() );	
				result = true;
				break;
			}	
			
			// Example: one mobile and no telephones gives size 1 and dials directly; one mobile
			// plus one telephone gives size 2 and opens the picker. The method returns whatever
			// the chosen path returns.
			result = ( 1 == phoneList.size() )
					? callPhoneNumber( context, phoneList.get( 0 ) )
					: showCallAlertDialog( context, phoneList );
			
		} while ( false );
		
		return result;
	}
	
	private boolean callPhoneNumber( Context context , String mobile )
	{
		boolean result = false;
		
		do 
		{	
			if( context == null )
			{
				break;
			}
		
			// An empty string is treated the same as a missing number and only shows the warning.
			if( mobile == null || mobile.length() <= 0 )
			{
				ToastUtil.showToast(context, Toast.LENGTH_LONG, getNullNumWarningResId() );	
				break;
			}
			
			// A null intent starts nothing and leaves the result false. An exception while
			// building or starting the intent, such as no activity able to handle it, is logged
			// and shown as the intent warning, and the result is still false.
			try {
				Intent intent = SystemIntentsUtil
						.getCallIntent( mobile );
				
				if( intent != null ){
					context.startActivity( intent );
					result = true;
				}

			} catch( Exception e )	{
				Log.e( "XCARD CardCaseDetail","start call intent error! " + e.getMessage() );
				e.printStackTrace();
				ToastUtil.showToast(context, Toast.LENGTH_LONG, getNullCallIntentWarningResId());
			}
				
			
		} while ( false );	
		
		return result ;
	}
	
	protected boolean showCallAlertDialog( Context context,
			ArrayList<String> phoneList) {
		boolean result = false;
		do 
		{
			// Needs at least two numbers, which matches call(), since call() only routes lists
			// larger than one here.
			if( phoneList == null || phoneList.size() <= 1 || context == null )
			{
				break;
			}
			
			CallAlert callAlert = new CallAlert( context, phoneList );
			if( callAlert != null )
			{
				callAlert.show();
				result = true;
			}
			
		} while ( false );
		
		return result;
	}

}

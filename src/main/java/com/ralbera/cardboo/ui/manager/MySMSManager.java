/*
 * Opens a text message to a card's mobile numbers. sms() sends to the only number directly through
 * a system SMS intent, or shows an SmsAlert picker when there are several. Only mMoblieList is
 * used, unlike the call manager, which also adds telephone numbers. Failures are shown as toasts
 * and nothing is returned. The instance is created lazily by getInstance(), and the protected
 * resource-id getters let a subclass change the warning strings.
 */
package com.ralbera.cardboo.ui.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.alter.SmsAlert;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

import java.util.List;

public class MySMSManager {
	
	private static MySMSManager mInstance = null;

	public static MySMSManager getInstance()
	{
		if( mInstance == null )
		{
			mInstance = new MySMSManager();
		}
		
		return mInstance ;
	}
	
	/**
	 * Protected so a subclass can extend it, though getInstance only builds this base class.
	 */
	protected MySMSManager()
	{
		
	}
	
	/*
	 *****************************************************************************
	 *				<!-- get Resource ID function
	 *****************************************************************************
	 */
	protected int getNullNumWarningResId()
	{
		return R.string.no_number_to_sms;
	}
	
	protected int getNullSMSIntentWarningResId()
	{
		return R.string.not_find_system_intent;
	}
	
	/*
	 *****************************************************************************
	 *				End up -->
	 *****************************************************************************
	 */
	
	
	/**
	 * This function is used to send message
	 * @param context
	 * @param model
	 */
	public  void sms( Context context , CardModel model )
	{
		do 
		{	
			// A null or empty mobile list is rejected here, so the dialog branch below only
			// receives two or more numbers.
			if( context == null || model == null || model.mMoblieList == null || model.mMoblieList.size() <= 0 )
			{
				ToastUtil.showToast( context, Toast.LENGTH_LONG, getNullNumWarningResId() );
				break;
			}
			
			if( 1 == model.mMoblieList.size() )
			{
				sendSMS( context , model.mMoblieList.get( 0 ) );
			}
			else
			{
				showSMSAlertDialog( context, model.mMoblieList );
			}
			
		} while ( false );
		
	}
	
	private void showSMSAlertDialog( Context context , List< String > moblieList ) {

		do 
		{
			// Repeats the caller's rule that a picker needs at least two numbers; fewer shows the
			// missing-number warning.
			if( moblieList == null || moblieList.size() <= 1 || context == null )
			{
				ToastUtil.showToast( context, Toast.LENGTH_LONG, getNullNumWarningResId() );
				break ;
			}
			
			SmsAlert alter = new SmsAlert( context , moblieList );
			if( alter == null )
			{
				ToastUtil.showToast( context, Toast.LENGTH_LONG, getNullNumWarningResId() );
				break ;
			}
			else
			{
				alter.show();
			}
		} while ( false );
	}

	private void sendSMS( Context context , final String phoneNumber )
	{
		do 
		{
			// Because of trim(), a number made only of spaces counts as missing.
			if( context == null || phoneNumber == null || phoneNumber.trim().length() <= 0 )
			{
				ToastUtil.showToast( context, Toast.LENGTH_LONG, getNullNumWarningResId() );
				break ;	
			}
			
			// A null intent is ignored without a message; an exception while building or starting
			// it is logged and shown as the intent-not-found toast.
			try {
				Intent sms = SystemIntentsUtil.getSmsIntent( phoneNumber );
				if( sms != null )
				{
					context.startActivity( sms );
				}
			} catch( Exception e)	
			{
				Log.e( "cardbook" , "start call intent error! " + e.getMessage()  );
				e.printStackTrace();
				ToastUtil.showToast( context, Toast.LENGTH_LONG, getNullSMSIntentWarningResId());
			}
		} while ( false );
	}

}

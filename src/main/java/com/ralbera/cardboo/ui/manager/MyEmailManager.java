/*
 * Opens an email composer for a card. email() combines the card's mEmailList and mCoEmailList,
 * sends straight to a lone address through a system email intent, or otherwise hands the list to
 * an EmailAlert picker. Unlike the call manager it returns nothing and reports each failure as a
 * toast. The instance is a lazily created singleton, and the protected resource-id getters let a
 * subclass change the warning strings.
 */
package com.ralbera.cardboo.ui.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.ui.alter.EmailAlert;
import com.ralbera.cardboo.util.ToastUtil;
import com.ralbera.middleware.util.SystemIntentsUtil;

import java.util.ArrayList;
import java.util.List;

public class MyEmailManager {

	private static MyEmailManager mInstance = null;

	public static MyEmailManager getInstance()
	{
		if( mInstance == null )
		{
			mInstance = new MyEmailManager();
		}		
		return mInstance;
	}
	
	/**
	 * Protected so a subclass can extend the manager, though getInstance only builds this base
	 * class.
	 */
	protected MyEmailManager()
	{
	}
	
	/*
	 *****************************************************************************
	 *			<!-- getResource ID extension this function
	 *****************************************************************************
	 */
	protected int getNullEmailWarningResId()
	{
		return R.string.no_emailadd_to_email;
	}
	
	protected int getNullEmailIntentWarningResId()
	{
		return R.string.not_find_system_intent;
	}
	
	/*
	 *****************************************************************************
	 *				end up -->
	 *****************************************************************************
	 */
	
	
	/**
	 *This function is used to send Email
	 * @param context
	 * @param model
	 */
	public void email( Context context,CardModel model )
	{
		do 
		{
			if( context == null || model == null )
			{
				ToastUtil.showToast( context, Toast.LENGTH_LONG, getNullEmailWarningResId() );
				break;
			}
			
			List<String> emailList =  new ArrayList<String>();
			if( emailList == null)
			{
				break;
			}
			
			// Entries from mEmailList come before mCoEmailList, so the picker shows them in that
			// order; duplicates are kept.
			if( model.mEmailList != null && model.mEmailList.size() > 0 )
			{
				emailList.addAll( model.mEmailList );
			}
			
			if( model.mCoEmailList != null && model.mCoEmailList.size() > 0 )
			{
				emailList.addAll( model.mCoEmailList );
			}
			
			// Only a list of exactly one address sends directly. An empty list also takes the
			// dialog path, where the size check turns it into the missing-address toast. Example:
			// one mEmailList entry and no mCoEmailList entries sends at once; zero entries in
			// total shows the warning.
			if( 1 == emailList.size() )
			{
				sendEmail( context, emailList.get( 0 ) );
			}
			else
			{	
				showEmailAlertDialog( context, emailList );
			}
			
		} while ( false );
	}

	private void showEmailAlertDialog( Context context, List< String > emailList ) {
		/**
		 * show the email alertDialog
		 */
		do 
		{
			// Fewer than two addresses leaves nothing to choose between, so the warning is shown
			// instead of a dialog.
			if( emailList == null || emailList.size() <= 1 || context == null )
			{
				ToastUtil.showToast( context, Toast.LENGTH_LONG, getNullEmailWarningResId() );
				break;
			}		
			
			EmailAlert alter = new EmailAlert( context, emailList );
			if( alter == null )
			{
				ToastUtil.showToast( context, Toast.LENGTH_LONG, getNullEmailWarningResId() );
				break;
			}else{
				alter.show();
			}
			
		} while ( false );
	}

	private void sendEmail( Context context , final String email )
	{
		do 
		{
			// Because of trim(), an address made only of spaces counts as missing.
			if( context == null || email == null ||  email.trim().length() <= 0 )
			{		
				ToastUtil.showToast( context, Toast.LENGTH_LONG, getNullEmailWarningResId() );
				break ;	
			}
			
			// A null intent is ignored without a message; an exception while building or starting
			// it is logged and shown as the intent-not-found toast.
			try {
				Intent mail = SystemIntentsUtil.getEmailIntent( email );
				if( mail != null )
				{
					context.startActivity( mail );
				}
			} catch( Exception e)	{
				Log.e( "cardbook" , "start call intent error! " + e.getMessage()  );
				e.printStackTrace();
				ToastUtil.showToast( context, Toast.LENGTH_LONG, getNullEmailIntentWarningResId() );
			}
		} while ( false );
	}
	

}

/*
 * Sends the user's card to other people over the network. sendCardByMobile() posts a card to a
 * mobile number on the caller's own thread, while startExchangeCardRunnable() queues a shake
 * exchange on KhhNetThreadPool. That background request reads the stored longitude, latitude and
 * GPS flag from UserPreferences, calls ExchangeCardByShakingAPI with a fixed wait time, and
 * forwards any JSON reply through NetServiceBroadcastReceiver. Both API objects are created on
 * first use and reused, and the singleton keeps the application context.
 */
package com.ralbera.cardboo.ui.manager;

import android.content.Context;

import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.http.api.card.ExchangeCardByShakingAPI;
import com.ralbera.cardboo.http.api.card.SendCardByMobileAPI;
import com.ralbera.cardboo.service.NetServiceBroadcastReceiver;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.threads.KhhNetThreadPool;

import org.json.JSONObject;

public class MyExchangeNewManager {
	
	/* 晃一晃模式名片交换操作客户端等待秒数(毫秒) */
	public static final int JHH_BUMP_EXCHANGE_OPERATE_WAITING_TIME = 15000;
	
	private static MyExchangeNewManager mInstance = null;
	
	/**
	 * Passed as the wait-time argument of every exchangeCard request made here.
	 */
	private final int EXCHANGE_CARD_BY_SHAKE_WAIT_TIME = 10000;
	
	private Context mContext = null;
	
	private SendCardByMobileAPI mSendCardApi = null;
	private ExchangeCardByShakingAPI mExchangeApi = null;
	private UserPreferences mUserPreferences = null;
	/**
	 * Refreshed from the API only after a send that returned 1; any other result leaves the
	 * previous count in place.
	 */
	private int mExistPhoneNumCount = 0;
	
	/**
	 * Returns null only while no instance exists and context is null; once the instance is built,
	 * the context argument of later calls is ignored.
	 */
	public static MyExchangeNewManager getInstance( Context context )
	{
		if( mInstance == null )
		{
			if( context == null )
			{
				return null;
			}
			
			// Stores the application context rather than the caller's, so the singleton does not
			// keep an activity alive.
			mInstance = new MyExchangeNewManager( context.getApplicationContext() );
		}
		
		return mInstance ;
	}
	
	protected MyExchangeNewManager( Context context )
	{
		do 
		{
			if( context == null )
			{
				break;
			}
			
			mContext = context ;
			mUserPreferences = UserPreferences.getInstance( mContext );
			
		} while ( false );
	}
	
	/**
	 * Returns -1 for invalid arguments or when the API object is missing, and otherwise the API's
	 * own code. The network call blocks the calling thread, which is why the reply flow calls it
	 * from a pool thread.
	 */
	public int sendCardByMobile( final String mobile ,  final int cardID , final int cardVersion )
	{
		int nRet = -1;
		
		do 
		{
			// Zero is accepted as an id or version; only negative values are rejected.
			if( mobile == null || mobile.length() <= 0 || cardID < 0 || cardVersion < 0 )
			{
				break;
			}
			
			if( mSendCardApi == null )
			{
				mSendCardApi = new SendCardByMobileAPI( mContext );
				if( mSendCardApi == null )
				{
					break;
				}
			}
			
			nRet = mSendCardApi.sendCard( mobile, cardID, cardVersion );
			if( 1 == nRet )
			{
				mExistPhoneNumCount = mSendCardApi.getExistPhoneNumCount();
			}
			
		} while ( false );
		
		return nRet;
	}
	
	public int getExistPhoneNumCount()
	{
		return mExistPhoneNumCount;
	}
	
	/**
	 * Returns at once. The outcome arrives later only as a broadcast, and nothing runs when the
	 * card is null or no pool instance is available.
	 */
	public void startExchangeCardRunnable( CardModel mCardModel )
	{
		do 
		{
			if( mCardModel == null )
			{
				break;
			}
			
			BumpExchangeRunnable runnable = new BumpExchangeRunnable();
			if( runnable == null )
			{
				break;
			}
			
			runnable.setParams( mCardModel );
			
			KhhNetThreadPool khhNetThreadPool = KhhNetThreadPool.getInstance();
			if( khhNetThreadPool != null )
			{
				khhNetThreadPool.runInThread( runnable );
			}
			
		} while ( false );
	}
	
/**
 * Holds the card set before submission and hands it to exchangeCardByShake when the pool runs the
 * task.
 */
private class BumpExchangeRunnable implements Runnable{

		
		private CardModel mCardModel = null;
		private int id = -1;
		@Override
		public void run()
		{
			exchangeCardByShake( mCardModel );
		}
		
		public void setParams( CardModel cardModel  )
		{
			mCardModel = cardModel;
		}
	}

	private void exchangeCardByShake( CardModel mCardModel )
	{
		do 
		{
			if( mCardModel == null )
			{
				break;
			}
			
			if( mExchangeApi == null )
			{
				mExchangeApi = new ExchangeCardByShakingAPI( mContext );
				if( mExchangeApi == null )
				{
					break;
				}
			}
			
			if( mUserPreferences != null )
			{
				// Coordinates are whatever UserPreferences currently holds, such as values saved
				// by MyLocationManager.storeLocation, sent as strings together with the card's id
				// and version.
				JSONObject result = mExchangeApi.exchangeCard( String.valueOf( mUserPreferences.getLongitude() )
						 , String.valueOf( mUserPreferences.getLatitude() ), mCardModel.mID 
						, mCardModel.mVersion , EXCHANGE_CARD_BY_SHAKE_WAIT_TIME
						, mUserPreferences.getIsLocationFromGPS() );
				
				// A null reply sends no broadcast, so listeners hear nothing about that exchange.
				if( result != null )
				{
					NetServiceBroadcastReceiver.sendBroadcast( mContext , result );
				}
			}
			
		} while ( false );
	}
}

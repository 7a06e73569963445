/*
 * Records a visit sign-in through kinghhEmployeeVisitCustomService.signInNew. signIn builds the
 * URL with createUrl, has createEntity put the card id, device token, location text, coordinates,
 * note and picture files into a multipart body, and posts it with post. It returns true only when
 * the reply's state is 0. A bad card id, no URL, no reply or any non-zero state all give false.
 */
package com.ralbera.cardboo.http.account;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class SignInAPI extends BaseHttpRestAPI
{
	private static SignInAPI mInstance = null;
	
	/**
	 * The first call with a non-null context creates the instance, and later contexts are ignored.
	 */
	public static SignInAPI getInstance(Context context)
	{
		if(mInstance == null && context != null)
		{
			mInstance = new SignInAPI(context);
		}
		
		return mInstance;
	}
	
	public SignInAPI(Context context) 
	{
		super(context);
	}

	@Override
	protected String getMethod() 
	{
		return "kinghhEmployeeVisitCustomService.signInNew";
	}
	
	public boolean signIn(int cardId,
			  			  String deviceToken,
			  			  String country,
			  			  String province,
			  			  String city,
			  			  String detailAddress,
			  			  double longtitude,
			  			  double latitude,
			  			  String memorandum,
			  			  List<String> pictureList) throws UnsupportedEncodingException
	{
		boolean bRet= false;			
		
		JSONObject jsonObj = null;
		// Stays empty; all sign-in data goes in the multipart body.
		TreeMap<String, String> params = new TreeMap<String, String>();		
		
		if(params == null)
			bRet = false; 	
		else
		{
			String httpUrl = createUrl(params);
			if( httpUrl == null )
			{
				bRet = false; 
			}
			else
			{
				HttpEntity entity = createEntity(cardId,
						                         deviceToken,
					           			         country,
					           			         province,
					           			         city,
					           			         detailAddress,
					           			         longtitude,
					           			         latitude,
					           			         memorandum,
					           			         pictureList);
	        	// A null entity here means cardId was zero or negative.
	        	if(entity == null)
				{
		     		bRet = false;
				}
		     	else
		     	{	           		
	        		jsonObj = post(httpUrl, entity);    				  			
	    			if(jsonObj == null)
	    			{
	    				bRet = false;
	    			}
		    		else
		    		{
	    	            int nRet = ParseState.parseState(jsonObj);
		    		    // Only state 0 counts as success; every other code, such as -1, returns
		    		    // false with no detail.
		    		    if( nRet != 0 )
		    		    {
		    		    	bRet = false;
		    		    }
		    		    else
		    		    {
		    		    	bRet = true;
		    		    }
	    			}			
		     	}
			}
		}  
		
		return bRet;
	}
	
	/**
	 * Returns null for cardId <= 0. Otherwise it adds bean.cardId first and each text field only
	 * when non-empty. The location text and note use UTF-8, while the card id, device token and
	 * coordinates use StringBody's default charset.
	 */
	private HttpEntity createEntity(int cardId,
									String deviceToken,
		               				String country,
		               				String province,
					           		    String city,
					           		    String detailAddress,
					           		    double longtitude,
					           		    double latitude,
					           		    String memorandum,
					           		    List<String> pictureList)
	{	
		MultipartEntity entity = null;
		
		if( cardId <= 0 )
		{
			
		}
		else
		{
			entity = new MultipartEntity();
			if(null == entity)
			{
				entity = null;
			}
			else
			{
				try 
				{
					entity.addPart("bean.cardId", new StringBody(Integer.toString(cardId))); 
					if(deviceToken != null && deviceToken.length() > 0 )
					{
						entity.addPart("bean.deviceToken", new StringBody(deviceToken)); 
					}
					if(country != null && country.length() > 0 )
					{
						entity.addPart("bean.country", new StringBody(country, Charset.forName("UTF-8"))); 
					}
					if(province != null && province.length() > 0 )
					{
						entity.addPart("bean.province", new StringBody(province, Charset.forName("UTF-8"))); 
					}
					
					if(city != null && city.length() > 0 )
					{
						entity.addPart("bean.city", new StringBody(city, Charset.forName("UTF-8"))); 
					}
					
					if(detailAddress != null && detailAddress.length() > 0 )
					{
						entity.addPart("bean.address", new StringBody(detailAddress, Charset.forName("UTF-8"))); 
					}
					
					// The note goes out as bean.col1, and only when the base-class isNotNull check
					// accepts it.
					if( isNotNull(memorandum) )
					{
						entity.addPart("bean.col1", new StringBody(memorandum, Charset.forName("UTF-8"))); 
					}
		     		
		     		// Each path becomes one imgFiles part, so several pictures repeat the same
		     		// part name. Paths whose files do not exist are skipped without error.
		     		if(isNotNull(pictureList))
		     		{
		     			String temp = null;
		     			Iterator<String> iterator = pictureList.iterator();
		     			while(iterator.hasNext())
		     			{
		     				temp = iterator.next();
		     				File mfile = new File(temp);
							if( mfile.exists() )				
							{
								entity.addPart("imgFiles", new FileBody(mfile)); 
							}
		     			}
		     		}
		     		
					// Coordinates are always sent, even when zero; Double.toString turns 116.4
					// into "116.4" and 0.0 into "0.0".
					entity.addPart("bean.longitude", new StringBody(Double.toString(longtitude))); 
					entity.addPart("bean.latitude", new StringBody(Double.toString(latitude)));
				} 
				catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
			}
		}

		return entity;
	}
}

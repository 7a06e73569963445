/*
 * Syncs photo albums from the server: getPhotoAlbums sends an optional last-update time as a GET
 * parameter. When the reply's state code is 0, parsePhotoAlbum fills a Result with the sync time
 * stamp from ParseSyncTime and the album list from ParsePhotoAlbum. Any failure along the way
 * returns null instead of a Result. One instance is shared through getInstance.
 */
package com.ralbera.cardboo.http.api.photoalbum;

import android.content.Context;

import com.ralbera.cardboo.database.model.PhotoAlbumModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParsePhotoAlbum;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.cardboo.http.parser.ParseSyncTime;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class GetPhotoAlbumAPI extends BaseHttpRestAPI {
	/**
	 * Holds the sync time stamp and album list read from one reply; it is an inner class, so each
	 * Result keeps a reference to the API instance that made it.
	 */
	public class Result {	
		public String             	   mSyncTimeStamp  = null;
		public List<PhotoAlbumModel>   mPhotoAlbumModels = null;
	}
	
	private ParsePhotoAlbum     mParser = null;
	
	private static GetPhotoAlbumAPI mInstance = null;
	public static GetPhotoAlbumAPI getInstance(Context context)
	{
		if(mInstance == null && context != null)
		{
			mInstance = new GetPhotoAlbumAPI(context);
		}
		return mInstance;
	}
	
	public GetPhotoAlbumAPI(Context context) {
		super(context);
		mParser = ParsePhotoAlbum.getInstance();
	}

	@Override
	protected String getMethod() {
		return "photoAlbumService.synPhotoAlbum";
	}	
	
	public Result getPhotoAlbums(String lastUpdateDate)
	{
		Result ret = null;
		TreeMap<String, String> payLoadParam = new TreeMap<String, String>();
		if(payLoadParam == null) 
		{
			return ret;
		}	
		
		// A null or empty date leaves out lastUpdTime, so the request then carries no parameters
		// at all.
		if(lastUpdateDate != null && lastUpdateDate.length() > 0)
		{
			payLoadParam.put("lastUpdTime", lastUpdateDate);
		}
		
		String url = null;
		url = createUrl(payLoadParam);
		if(url != null)
		{
			JSONObject jsonObj = null;
			jsonObj = get(url, null);
			if(jsonObj != null)
			{
				int nRet = ParseState.parseState(jsonObj);
				if(nRet == 0)
				{
					ret = parsePhotoAlbum(jsonObj);
				}
			}
		}
		return ret;
	}
	
	private Result parsePhotoAlbum(JSONObject jsonObj)
	{
		if((mParser == null) || (jsonObj == null))
		{
			return null;
		}
		
		Result result = new Result();
		if(result == null)
		{
			return null;
		}
		
		result.mSyncTimeStamp  = ParseSyncTime.parse(jsonObj);
		result.mPhotoAlbumModels = mParser.getPhotoAlbumList(jsonObj);
		
		return result;
	}
}

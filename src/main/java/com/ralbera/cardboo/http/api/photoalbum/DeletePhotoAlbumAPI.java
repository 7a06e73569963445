/*
 * Deletes album attachments on the server: the given ids are joined by
 * StringUtil.transformListToString into one appendixIds query parameter and sent in a GET request.
 * The call returns true only when the reply's state code is 0. A null URL or reply returns false.
 * One instance is shared through getInstance.
 */
package com.ralbera.cardboo.http.api.photoalbum;

import android.content.Context;

import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.middleware.util.StringUtil;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class DeletePhotoAlbumAPI extends BaseHttpRestAPI {
	private static DeletePhotoAlbumAPI mInstance = null;
	
	public static DeletePhotoAlbumAPI getInstance(Context context)
	{
		if(mInstance == null && context != null)
		{
			mInstance = new DeletePhotoAlbumAPI(context);
		}
		return mInstance;
	}
	
	public DeletePhotoAlbumAPI(Context context) {
		super(context);
	}
	
	@Override
	protected String getMethod() {
		return "photoAlbumService.deletePhotoAlbum";
	}	
	
	public boolean deletePhotoAlbum(List<String> fileIDs)
	{
		boolean ret = false;
		TreeMap<String, String> payLoadParam = new TreeMap<String, String>();
		if(payLoadParam == null) 
		{
			return ret;
		}	
		// All ids share one request and one state code, so the return value cannot tell which ids
		// failed.
		payLoadParam.put("appendixIds", StringUtil.transformListToString(fileIDs));
		
		String url = null;
		url = createUrl(payLoadParam);		
		if(url == null)
		{	
			return ret;
		}
		else
		{
			JSONObject jsonObj = null;
			jsonObj = get(url, null);
			if(jsonObj == null)
			{				
				return ret;
			}
			else
			{
				int code = ParseState.parseState(jsonObj);
				if(code == 0)
				{
					ret = true;					
				}
			}
			return ret;
		}
	}
}

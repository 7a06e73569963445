/*
 * Updates an existing album attachment: createEntity builds a multipart body from a
 * PhotoAlbumModel, and updatePhotoAlbum posts it to a URL built from an empty parameter map.
 * Success means the reply's state code is 0. The request matches the create request but uses the
 * appendix.id, albumImage and appendix.fileName part names and sends no type field. A null model,
 * body, URL or reply returns false. One instance is shared through getInstance.
 */
package com.ralbera.cardboo.http.api.photoalbum;

import android.content.Context;

import com.ralbera.cardboo.database.model.PhotoAlbumModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;
import com.ralbera.middleware.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class UpdatePhotoAlbumAPI extends BaseHttpRestAPI{
	private static UpdatePhotoAlbumAPI mInstance = null;
	
	public static UpdatePhotoAlbumAPI getInstance(Context context)
	{
		if(mInstance == null && context != null)
		{
			mInstance = new UpdatePhotoAlbumAPI(context);
		}
		return mInstance;
	}
	
	public UpdatePhotoAlbumAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "photoAlbumService.updatePhotoAlbum";
	}	
	
	public boolean updatePhotoAlbum(PhotoAlbumModel photoAlbumModel)
	{
		if(photoAlbumModel == null)
		{
			return false;
		}
		
		MultipartEntity payLoad = null;
		payLoad = createEntity(photoAlbumModel);
		if(payLoad == null)
		{
			return false;
		}		
		
		TreeMap<String, String> payLoadParam = new TreeMap<String, String>();
		if(payLoadParam == null) 
		{
			return false;
		}
		
		String url = null;
		url = createUrl(payLoadParam);
		if(url == null)
		{
			return false;
		}		
		
		boolean ret = false;
		JSONObject jsonObj = null;
		jsonObj = post(url, payLoad);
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
	
	private MultipartEntity createEntity(PhotoAlbumModel photoAlbumModel)
	{
		if(photoAlbumModel == null)
		{
			return null;
		}
		
		MultipartEntity entity = new MultipartEntity();
		if(entity == null) 
		{
			return entity;
		}
		
		try {
			// An mID of -1 leaves out appendix.id, and a null name leaves out appendix.fileName.
			if(-1 != photoAlbumModel.mID)
			{
				entity.addPart("appendix.id", new StringBody(Integer.toString(photoAlbumModel.mID)));
			}
			
			if(photoAlbumModel.mFileUrl != null)
			{
				// Each path from the split mFileUrl that passes isNotNull and names an existing
				// file adds one albumImage part; missing files are skipped without notice, so a
				// body may carry no image.
				List<String> fileUrlList = StringUtil.transformStringToList(photoAlbumModel.mFileUrl);
				
				for(String url : fileUrlList)
				{
					if(isNotNull(url))
					{
						File file = new File(url);
						if (file.exists()) 
						{
							entity.addPart("albumImage", new FileBody(file));
						}
					}					
				}
			}
			
			if(photoAlbumModel.mFileName != null)
			{
				entity.addPart("appendix.fileName", new StringBody(photoAlbumModel.mFileName));
			}
		}
		catch(Exception e) {}
		
		// Exceptions while building are swallowed, so the parts added before one are still posted.
		return entity;
	}
}

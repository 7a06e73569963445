/*
 * Uploads a new photo album: createEntity turns a PhotoAlbumModel into a multipart body of text
 * fields and image files, and createPhotoAlbum posts it to a URL built from an empty parameter
 * map. Success means the reply's state code is 0. A null model, body, URL or reply returns false.
 * One instance is shared through getInstance.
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

public class CreatePhotoAlbumAPI extends BaseHttpRestAPI {
	private static CreatePhotoAlbumAPI mInstance = null;

	public static CreatePhotoAlbumAPI getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new CreatePhotoAlbumAPI(context);
		}
		return mInstance;
	}

	public CreatePhotoAlbumAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "photoAlbumService.addPhotoAlbum";
	}

	public boolean createPhotoAlbum(PhotoAlbumModel photoAlbumModel) 
	{
		if (photoAlbumModel == null) 
		{
			return false;
		}

		MultipartEntity payLoad = null;
		payLoad = createEntity(photoAlbumModel);
		if (payLoad == null) 
		{
			return false;
		}

		TreeMap<String, String> payLoadParam = new TreeMap<String, String>();
		if (payLoadParam == null) 
		{
			return false;
		}

		String url = null;
		url = createUrl(payLoadParam);
		if (url == null) 
		{
			return false;
		}

		boolean ret = false;
		JSONObject jsonObj = null;
		jsonObj = post(url, payLoad);
		if (jsonObj == null) 
		{
			return ret;
		} else 
		{
			int code = ParseState.parseState(jsonObj);
			if (code == 0) 
			{
				ret = true;
			}
		}
		return ret;
	}

	private MultipartEntity createEntity(PhotoAlbumModel photoAlbumModel) 
	{
		if (photoAlbumModel == null) 
		{
			return null;
		}

		MultipartEntity entity = new MultipartEntity();
		if (entity == null) 
		{
			return entity;
		}

		try {
			// Each field is added only when set: an mID of -1, a null type, a null file list or a
			// null name leaves that part out.
			if (-1 != photoAlbumModel.mID) 
			{
				entity.addPart(
						"photoAlbum.noknowId",
						new StringBody(Integer.toString(photoAlbumModel.mID)));
			}

			if (photoAlbumModel.mCutomerType != null) 
			{
				entity.addPart("photoAlbum.noknowType",
						new StringBody(photoAlbumModel.mCutomerType));
			}		

			if (photoAlbumModel.mFileUrl != null) 
			{
				// mFileUrl is split into paths by StringUtil.transformStringToList; each path that
				// passes isNotNull and exists on disk becomes its own albumImages part, so two
				// paths with one missing file give one image part.
				List<String> fileUrlList = StringUtil.transformStringToList(photoAlbumModel.mFileUrl);
				
				for(String url : fileUrlList)
				{
					if(isNotNull(url))
					{
						File file = new File(url);
						if (file.exists()) 
						{
							entity.addPart("albumImages", new FileBody(file));
						}
					}					
				}
			}

			if (photoAlbumModel.mFileName != null) {
				entity.addPart("fileNames",
						new StringBody(photoAlbumModel.mFileName));
			}

		} catch (Exception e) {
		}

		// Any exception while building is swallowed, so the parts added before it are still
		// returned and sent.
		return entity;
	}

}

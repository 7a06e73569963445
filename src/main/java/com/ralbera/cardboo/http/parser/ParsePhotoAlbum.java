/*
 * Maps photoAlbum entries under jsonData to PhotoAlbumModel objects via the inherited parseList,
 * with parseNode copying appendixId, fileName and fileUrl from each node.
 */
package com.ralbera.cardboo.http.parser;

import com.ralbera.cardboo.database.model.PhotoAlbumModel;
import com.ralbera.middleware.http.KhhHttpJsonParseBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePhotoAlbum extends KhhHttpJsonParseBase {
	private static ParsePhotoAlbum mInstance = null;

	/**
	 * get ParsePhotoAlbum instance
	 *
	 * @return the single ParsePhotoAlbum instance
	 */
	public static ParsePhotoAlbum getInstance() {
		if (mInstance == null) {
			mInstance = new ParsePhotoAlbum();
		}

		return mInstance;
	}

	/**
	 * Protected rather than private, so subclasses can construct it as well as getInstance.
	 */
	protected ParsePhotoAlbum() {
		
	}
	
	@Override
	protected String getListNodeString() {
		return "photoAlbum";
	}

	@Override
	protected String getListSingleNodeString() {
		return null;
	}

	@Override
	protected String getRootString() {
		return "jsonData";
	}

	@Override
	protected <T> List<T> getStoreList() {
		return null;
	}

	@Override
	protected <T> T parseNode(JSONObject childNode) {

		PhotoAlbumModel model = new PhotoAlbumModel();
		if (model == null) {
			return null;
		}
		try {
			// Each key is optional, and a missing one leaves the model's default; a JSONException,
			// such as a non-integer appendixId, skips the remaining keys, and the partly filled
			// model is still returned.
			if (childNode.has("appendixId")) {
				model.mID = childNode.getInt("appendixId");
			}
			if (childNode.has("fileName")) {
				model.mFileName = childNode.getString("fileName");
			}
			if (childNode.has("fileUrl")) {
				model.mFileUrl = childNode.getString("fileUrl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (T) model;
	}

	/**
	 * parse the photo album from server.
	 * 
	 * @param jsonObject
	 * @return list of photo album.
	 */
	public List<PhotoAlbumModel> getPhotoAlbumList(JSONObject jsonObject) {
		return parseList(jsonObject);
	}
}

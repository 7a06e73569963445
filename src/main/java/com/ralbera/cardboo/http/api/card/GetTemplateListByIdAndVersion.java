/*
 * Fetches templates for an already joined id-and-version string by POSTing it as a multipart form
 * field to "kinghhTemplateService.getTemplateLisByIdAndVersion". This is the same method
 * GetContactTemplateAPI uses, but the value travels in the body rather than the query.
 * getTemplates checks the input, builds the body with createEntity, builds the URL from an empty
 * parameter map, posts, and parses the reply without a state check. The constructor is private, so
 * getInstance is the only way to obtain an instance.
 */
package com.ralbera.cardboo.http.api.card;

import android.content.Context;

import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseTemplate;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class GetTemplateListByIdAndVersion extends BaseHttpRestAPI {

	private static GetTemplateListByIdAndVersion mInstance = null;
	private ParseTemplate mParser = null;
	
	private GetTemplateListByIdAndVersion(Context context) {
		
		super(context);
		
		mParser = ParseTemplate.getInstance();
		
	}
	
	public static GetTemplateListByIdAndVersion getInstance(Context context) {
		
		if (mInstance == null && context != null) {
			
			mInstance = new GetTemplateListByIdAndVersion(context);
			
		}
		
		return mInstance;
		
	}
	
	@Override
	protected String getMethod() {
		
		return "kinghhTemplateService.getTemplateLisByIdAndVersion";
		
	}
	
	/**
	 * Returns null for null or empty input, a failed body, a missing URI or a missing response,
	 * and sends nothing in the first two cases.
	 */
	public List<TemplateModel> getTemplates(String privateTempalteIdAndVersion) {
		
		List<TemplateModel> templateList = null;
		if (privateTempalteIdAndVersion == null || privateTempalteIdAndVersion.length() <= 0) {
			
			return templateList;
			
		}
		
		MultipartEntity entity = createEntity(privateTempalteIdAndVersion);
		if (entity == null) {
			
			return templateList;
			
		}
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		if (params == null) {
			
			return templateList;
			
		}
		
		// The query map is empty; the id-and-version value reaches the server only through the
		// multipart body.
		String uri = createUrl(params);
		if (uri != null) {
			
			JSONObject object = post(uri, entity);
			if (object != null) {
				
				templateList = parsReturnData(object);
				
			}
			
		}
		
		return templateList;
		
	}
	
	private MultipartEntity createEntity(String privateTempalteIdAndVersion) {
		
		MultipartEntity entity = null;
		try {

			if (privateTempalteIdAndVersion == null || privateTempalteIdAndVersion.length() <= 0) {
				
				return entity;
				
			}

			entity = new MultipartEntity();
			if (entity == null) {
				
				return entity;
				
			}
			
			// The text is encoded as UTF-8, a charset every Java platform supports, so
			// Charset.forName does not fail here.
			StringBody image = new StringBody(privateTempalteIdAndVersion, Charset.forName("UTF-8"));
			entity.addPart("templateIdAndVersions", image);
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
			entity = null;
			
		}
		
		return entity;
		
	}
	
	private List<TemplateModel> parsReturnData(JSONObject object) {
		
		List<TemplateModel> templateList = null;
		if (mParser == null || object == null) {
			
			return templateList;
			
		}
		
		templateList = mParser.getTemplateList(object);
		
		return templateList;
		
	}
	
}

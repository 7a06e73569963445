/*
 * Uploads a new customer appraisal. createCustAppraise turns the model into a multipart form and
 * POSTs it to a URL built from an empty parameter map. When ParseState returns 0, it reads the new
 * record's id from jsonData.id. Every other outcome yields -1, so callers get either the server id
 * or -1. getInstance lazily creates one shared instance on the first call with a non-null context.
 */
package com.ralbera.cardboo.http.api.customer;

import android.content.Context;

import com.ralbera.cardboo.database.model.CustomerAppraiseModel;
import com.ralbera.cardboo.http.BaseHttpRestAPI;
import com.ralbera.cardboo.http.parser.ParseState;

import java.nio.charset.Charset;
import java.util.TreeMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCustAppraiseAPI extends BaseHttpRestAPI {

	private static CreateCustAppraiseAPI mInstance = null;
	
	@Override
	protected String getMethod() {
		return "customerAppraiseService.addCustomerAppraise";
	}
	
	public static CreateCustAppraiseAPI getInstance(Context context){
		if(null == mInstance && null != context)
			mInstance = new CreateCustAppraiseAPI(context);
		return mInstance;
	}
	
	public CreateCustAppraiseAPI(Context context) {
		super(context);
	}
	
	/**
	 * Returns the server-assigned id, or -1 when the model is null, the URL or response is
	 * missing, the state is non-zero, or jsonData lacks a readable id.
	 */
	public int createCustAppraise(CustomerAppraiseModel customerAppraiseModel){
		int nRet = -1;
		
		if(null == customerAppraiseModel)
			return nRet;
		
		MultipartEntity entity = createEntity(customerAppraiseModel);
		if(null == entity)
			return nRet;
		
		// No query parameters are needed here; every field travels in the multipart body instead.
		TreeMap<String, String> params = new TreeMap<String,String>();
		if(null == params)
			return nRet;
		
		String createURL = this.createUrl(params);
		if(null == createURL)
			return nRet;

		JSONObject jsonObject = this.post(createURL, entity);
		if(null == jsonObject)
			return nRet;
		
		int nState = ParseState.parseState(jsonObject);
		if(nState == 0){
			try{
				if(jsonObject.has("jsonData")){
					JSONObject data = jsonObject.getJSONObject("jsonData");
					if(null != data && data.has("id"))
						nRet = data.getInt("id");
				}
				
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		return nRet;
	}
		
	private MultipartEntity createEntity(CustomerAppraiseModel customerAppraiseModel){
		
		MultipartEntity entity = null;
		
		if(null == customerAppraiseModel)
			return entity;
		
		entity = new MultipartEntity();
		
		if(null == entity)
			return entity;
		
		try{
			// -1 marks an unset card id, so that part is left out; e.g. mCustomCardId 42 is sent
			// as the text "42".
			if(-1 != customerAppraiseModel.mCustomCardId)
				entity.addPart("customerAppraise.customCardId", new StringBody(Integer.toString(customerAppraiseModel.mCustomCardId)));
			
			if(null != customerAppraiseModel.mCustomType)
				entity.addPart("customerAppraise.customType",new StringBody(customerAppraiseModel.mCustomType,Charset.forName("UTF-8")));
			
			// mKnowingLocation is sent twice, under customPosition here and under knowAddress
			// further down.
			if(null != customerAppraiseModel.mKnowingLocation)
				entity.addPart("customerAppraise.customPosition",new StringBody(customerAppraiseModel.mKnowingLocation,Charset.forName("UTF-8")));
			
			// The two int fields have no unset marker and are always sent, so a value of 0 goes
			// out as "0".
			entity.addPart("customerAppraise.relateDepth", new StringBody(Integer.toString(customerAppraiseModel.mRelationDegree)));
			
			entity.addPart("customerAppraise.customCost", new StringBody(Integer.toString(customerAppraiseModel.mCustomerValue)));
			
			if(null != customerAppraiseModel.mKnowingTime)
				entity.addPart("knowTimeTemp",new StringBody(customerAppraiseModel.mKnowingTime,Charset.forName("UTF-8")));
			
			if(null != customerAppraiseModel.mKnowingLocation)
				entity.addPart("customerAppraise.knowAddress",new StringBody(customerAppraiseModel.mKnowingLocation, Charset.forName("UTF-8")));
			
			if(null != customerAppraiseModel.mContactRemark)
				entity.addPart("customerAppraise.col1",new StringBody(customerAppraiseModel.mContactRemark,Charset.forName("UTF-8")));
			
		}
		catch(Exception ex) {
			
		}
		
		return entity;
		
	}

}

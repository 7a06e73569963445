/*
 * Sends edits to an existing customer appraisal. updateCustomerAppraise builds a multipart body
 * from the model and POSTs it to a URL made from an empty parameter map. It returns true only when
 * ParseState gives 0. The body matches the one CreateCustAppraiseAPI builds, plus
 * customerAppraise.id.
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
import org.json.JSONObject;

public class UpdateCustAppraiseAPI  extends BaseHttpRestAPI  {

	private static UpdateCustAppraiseAPI mInstance = null;
	
	
	public static UpdateCustAppraiseAPI getInstance(Context context){
		if(null == mInstance && null != context)
			mInstance = new UpdateCustAppraiseAPI(context);
		return mInstance;
	}
	
	public UpdateCustAppraiseAPI(Context context) {
		super(context);
	}

	@Override
	protected String getMethod() {
		return "customerAppraiseService.updateCustomerAppraise";
	}
	
	/**
	 * Returns false for a null model, a missing URL or response, or any non-zero state; the
	 * response body is not read beyond its state.
	 */
	public boolean updateCustomerAppraise(CustomerAppraiseModel customerAppraiseModel){
		boolean bRet = false;
		
		if(null == customerAppraiseModel)
			return bRet;
		
		MultipartEntity entity = createEntity(customerAppraiseModel);
		if(null == entity)
			return bRet;
		
		// Left empty because every field is carried in the POST body rather than the query string.
		TreeMap<String, String> params = new TreeMap<String,String>();
				
		String createURL = this.createUrl(params);
		if(null == createURL)
			return bRet;
		
		JSONObject jsonObject = (JSONObject)this.post(createURL,entity);
		if(null == jsonObject)
			return bRet;
		
		int nRet = ParseState.parseState(jsonObject);
		
		if(nRet == 0){
			bRet = true;
		}
		
		return bRet;
	}

	private MultipartEntity createEntity(CustomerAppraiseModel customerAppraiseModel){
			
		MultipartEntity entity = null;
		
		if(null == customerAppraiseModel)
			return entity;
		
		entity = new MultipartEntity();
		
		if(null == entity)
			return entity;
		
		// A failure while building a StringBody is caught and ignored, so the entity is still
		// returned with whatever parts were added before it.
		try{
			
			// An mID of -1 leaves the id part out, as -1 does for mCustomCardId; e.g. mID 7 adds
			// customerAppraise.id with the text "7".
			if(-1 != customerAppraiseModel.mID)
				entity.addPart("customerAppraise.id",new StringBody(Integer.toString(customerAppraiseModel.mID)));
			
			if(-1 != customerAppraiseModel.mCustomCardId)
				entity.addPart("customerAppraise.customCardId", new StringBody(Integer.toString(customerAppraiseModel.mCustomCardId)));
			
			if(null != customerAppraiseModel.mCustomType)
				entity.addPart("customerAppraise.customType",new StringBody(customerAppraiseModel.mCustomType,Charset.forName("UTF-8")));
			
			// The same location string goes out as both customPosition and knowAddress.
			if(null != customerAppraiseModel.mKnowingLocation)
				entity.addPart("customerAppraise.customPosition",new StringBody(customerAppraiseModel.mKnowingLocation,Charset.forName("UTF-8")));
			
			// Always sent, since the int fields have no -1 check.
			entity.addPart("customerAppraise.relateDepth", new StringBody(Integer.toString(customerAppraiseModel.mRelationDegree)));
			
			entity.addPart("customerAppraise.customCost", new StringBody(Integer.toString(customerAppraiseModel.mCustomerValue)));
			
			// knowTimeTemp has no customerAppraise. prefix, unlike the other parts.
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

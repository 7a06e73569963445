/*
 * Gives screens the current user's company details by combining the default card, the local
 * company table, the file cache table and a remote logo lookup. One instance is built lazily from
 * the first non-null Context and keeps the managers it fetched then. Later calls ignore the
 * context they pass. Reads return null rather than throwing when a manager, a lookup result or a
 * field is missing or blank. Writes go straight through to the company database.
 */
package com.ralbera.cardboo.data;

import android.content.Context;

import com.ralbera.cardboo.database.manager.CacheDBManager;
import com.ralbera.cardboo.database.manager.CompanyDBManager;
import com.ralbera.cardboo.database.manager.MyCardDBManager;
import com.ralbera.cardboo.database.model.CacheModel;
import com.ralbera.cardboo.database.model.CardModel;
import com.ralbera.cardboo.database.model.CompanyModel;
import com.ralbera.cardboo.http.company.GetCompanyLogoAPI;

public class CompanyDataControl {

	private static CompanyDataControl		mInstance = null;

	private CompanyDBManager		mCompanyDBManager = null;
	private MyCardDBManager			mMyCardDBManager = null;
	private CacheDBManager			mCacheDBManager = null;
	private UserDataControl			mUserDataControl = null;
	private Context					mContext = null;
	
	private CompanyDataControl(Context context) {
		
		mContext = context;
		mCompanyDBManager = CompanyDBManager.getInstance(mContext);
		mMyCardDBManager = MyCardDBManager.getInstance_2(mContext);
		mCacheDBManager = CacheDBManager.getInstance(mContext);
		mUserDataControl = UserDataControl.getInstance(mContext);
	}
	
	/**
	 * Returns null while no instance exists and context is null. Once built, the same instance
	 * comes back whatever context is passed.
	 */
	public static CompanyDataControl getInstance(Context context){
		
		if(null == mInstance && null != context){
			mInstance = new CompanyDataControl(context);
		}
		
		return mInstance;
	}
	
	/**
	 * <p>该方法是从远程服务器获取用户的公司信息，
	 * 不是从数据库中进行获取,如果获取失败,返回null</p>
	 * 
	 * @return  {@link #CompanyModel} {@link #null}
	 */
	public CompanyModel getUserCompanyModel(){

		if(null == mMyCardDBManager || null == mContext){
			return null;
		}
		
		// The company is taken from the default card. A company ID of zero or less, or a blank
		// company name, means there is no company, and the network lookup is skipped.
		CardModel cardModel = mMyCardDBManager.getDefaultCard();		
		if(null == cardModel || cardModel.mCardCompanyID <= 0
				|| null == cardModel.mCompanyName || 0 >= cardModel.mCompanyName.trim().length() ){
			return null;
		}
		
		GetCompanyLogoAPI getCompanyLogoAPI = GetCompanyLogoAPI.getInstance(mContext.getApplicationContext());
		if(null == getCompanyLogoAPI){
			return null;
		}
		
		// The logo is looked up by company name rather than by ID. A blank answer gives null
		// rather than a model without a logo.
		String logoUrl = getCompanyLogoAPI.getCompanyLogo(cardModel.mCompanyName);
		if( null == logoUrl || 0 >= logoUrl.trim().length()){
			return null;
		}
		
		CompanyModel companyModel = new CompanyModel();
		if(null == companyModel){
			return null;
		}
		
		// ID and name come from the card and only the logo URL from the server. Nothing is written
		// to the database here.
		companyModel.mCompanyID = cardModel.mCardCompanyID;
		companyModel.mCompanyName = cardModel.mCompanyName;
		companyModel.mLogoURL = logoUrl;
		
		return companyModel;
	}
	
	public boolean addCompany(CompanyModel model){
		
		if(null == model || null == mCompanyDBManager){
			return false;
		}
		
		return mCompanyDBManager.addCompany(model);
	}
	
	/**
	 * <p>该函数获取企业logo的本地地址,如果不存在，则返回null</p>
	 * 
	 * @param account 企业员工手机号
	 * 
	 * @return 
	 */
	public String getCompanyLogoUrlLocalPath(String account){
		
		if(null == mUserDataControl 
				|| null == mCompanyDBManager
				|| null == mCacheDBManager
				|| null == account
				|| 0 >= account.trim().length()){
			return null;
		}
		
		// The account is a mobile number. It resolves to a company ID, then to a logo URL from the
		// company table, then to the cached file path keyed by that URL. A logo that was never
		// cached therefore gives null even when the company is known.
		long companyID = mUserDataControl.getUserCompanyIDByMobile(account);
		if(0 >= companyID){
			return null;
		}
		
		String logoUrl = mCompanyDBManager.getCompanyLogoUrl(companyID);
		if(null == logoUrl 
				|| 0 >= logoUrl.trim().length()){
			return null;
		}

		String localPath = null;
		CacheModel cacheModel = mCacheDBManager.getCache(logoUrl);
		if(null != cacheModel 
				&& null != cacheModel.mPath
				&& 0 < cacheModel.mPath.trim().length() ){
			localPath = cacheModel.mPath;
		}
		
		return localPath;
	}
	
	/**
	 * <p>获取当前用户公司的logo地址 </p>
	 * 
	 * @return
	 */
	public String getCompanyLogoUrl(){
		
		if(null == mMyCardDBManager
				|| null == mCompanyDBManager
				|| null == mCacheDBManager){
			return null;
		}
		
		// Unlike getUserCompanyModel, this reads the URL from the local company table by the
		// default card's company ID and makes no network call.
		CardModel cardModel = mMyCardDBManager.getDefaultCard();	
		
		if(null == cardModel || 0 >= cardModel.mCardCompanyID){
			return null;
		}
		
		String logoUrl = mCompanyDBManager.getCompanyLogoUrl(cardModel.mCardCompanyID);
		if(null == logoUrl 
				|| 0 >= logoUrl.trim().length()){
			return null;
		}
		return logoUrl;	
	}
	
	public void updateCompany(CompanyModel model){

		if(null == model || null == mCompanyDBManager){
			return;
		}
		
		mCompanyDBManager.updateCompany(model);	
	}
}

/*
 * Wraps the account network APIs, the local user database and the stored login preferences behind
 * one lazily created shared instance. Login, register and password change call the server API
 * first, and only on success do they write a UserModel row to the database. Login and password
 * change take that row's fields from UserPreferences, while register takes them from its own
 * arguments. Per-user settings such as the default page and local-contact visibility are read and
 * written in the database, keyed by the last-login real user ID. Most methods return a failure
 * value instead of calling through when an argument or manager is null.
 */
package com.ralbera.cardboo.data;

import android.content.Context;

import com.ralbera.cardboo.database.manager.UserDBManager;
import com.ralbera.cardboo.database.model.UserModel;
import com.ralbera.cardboo.http.account.LoginAPI;
import com.ralbera.cardboo.http.account.ModifyPasswordAPI;
import com.ralbera.cardboo.http.account.RegisterAPI;
import com.ralbera.cardboo.http.account.ResetPasswordAPI;
import com.ralbera.cardboo.sms.KhhSmsManager;
import com.ralbera.cardboo.util.ConstantUtil;
import com.ralbera.cardboo.util.UserPreferences;

public class UserDataControl {
	/**
	 * Created on the first getInstance call; every manager is built from the Context given then,
	 * and contexts passed on later calls are ignored.
	 */
	private static UserDataControl mInstance = null;
	
	private UserDBManager mUserDBManager = null;
	private ModifyPasswordAPI mModifyPasswordAPI = null;
	private UserPreferences mUserPreferences = null;
	private ResetPasswordAPI mResetPasswordAPI = null;
	private LoginAPI mLoginAPI = null;
	private RegisterAPI mRegisterAPI = null;
	private KhhSmsManager mSmsManager = null;
	
	/**
	 * Number of characters parseUserId cuts from the front and the back of a full user ID.
	 */
	private final int KHH_USER_ID_PREFIX_NUM = 3;
	private final int KHH_USER_ID_SUFFIX_NUM = 3;
	
	private UserDataControl() {
		
	}
	
	private UserDataControl(Context context) {
		mUserDBManager = UserDBManager.getInstance(context);
        mModifyPasswordAPI = ModifyPasswordAPI.getInstance(context);
        mUserPreferences = UserPreferences.getInstance(context);
        mResetPasswordAPI = ResetPasswordAPI.getInstance(context);
        mLoginAPI = LoginAPI.getInstance(context);
        mRegisterAPI = RegisterAPI.getInstance(context);
        mSmsManager = KhhSmsManager.getInstance(context);
	}
	
	public static UserDataControl getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new UserDataControl(context);
		}
		
		return mInstance;
	}
	
	/**
	 * 登陆数据存储处理
	 * @param type
	 * @param user
	 * @param pwd
	 * @return 成功返回0，-1 参数错误， 其它错误码见文档
	 */
	public int login(String type, String user, String pwd) {
		// Stays -1 when any argument is null or empty, so the API is never called in that case.
		int nRet = -1;
		if(pwd != null && pwd.length() > 0 
				&& type != null && type.length() > 0
				&& user != null && user.length() > 0) {
			nRet = mLoginAPI.login(type, user, pwd);
			if(0 == nRet) {
				// The stored row is filled from UserPreferences, not from type, user and pwd, so
				// it holds whatever those preferences report as the last login.
				storeUserIdAndPwdToDB();
			}
		}
		
		return nRet;
	}
	
	/**
	 * 存储登录数据到数据库
	 */
	private void storeUserIdAndPwdToDB() {
		if(null != mUserPreferences && null != mUserDBManager) {
			UserModel um = new UserModel();
			if(null != um) {
				// Long.valueOf throws NumberFormatException if the stored user ID is not a number.
				um.mUserID = Long.valueOf(mUserPreferences.GetLastLoginUserId());
				um.mMobile = mUserPreferences.GetLastLoginUser();
				um.mPwd = mUserPreferences.GetLastLoginPwd();
				um.mID = mUserPreferences.GetLastLoginRealUserId();
				um.mCompanyID = mUserPreferences.getUserCompanyID();
				um.mUserPermission = mUserPreferences.getUserPermission();
				mUserDBManager.addUser(um);
			}
		}
	}
	
	/**
	 * 注册到服务器，同时更新数据库
	 * @param userName 昵称
	 * @param userAccount 电话号码
	 * @param pwd
	 * @return 成功 返回用户userID，参数错误返回null，其它错误码见文档
	 */
	public String register(String userName, String userAccount, String pwd, String companyName, String inviteCode) {
		String strUserID = null;
		if(userAccount != null && userAccount.length() > 0) {
			strUserID = mRegisterAPI.register(userName, userAccount, pwd, companyName, inviteCode);
			
			// The server reports failure as the strings -1, -2 or -3, and any other non-null value
			// is taken as the new user ID and stored locally; error codes are still returned to
			// the caller unchanged.
			if(strUserID != null 
					&& 0 != strUserID.compareToIgnoreCase("-1")
					&& 0 != strUserID.compareToIgnoreCase("-2")
					&& 0 != strUserID.compareToIgnoreCase("-3")) {
				UserModel um = new UserModel();
				if(null != um) {
					um.mMobile = userAccount;
					um.mName = userName;
					// mID keeps only the middle digits extracted by parseUserId, while mUserID
					// keeps the full number.
					um.mID = parseUserId(strUserID);
					um.mUserID = Long.valueOf(strUserID);
					um.mPwd = pwd;
					mUserDBManager.addUser(um);
				}
			}
		}
		
		return strUserID;
	}
	
	/**
	 * 更改登录密码
	 * @param oldPwd
	 * @param newPwd
	 * @return 0代表更改密码成功，参数为空时返回-1。
	 */
	public int modifyPassword(String oldPwd, String newPwd) {
		int nResult = -1;
		if(null != oldPwd && null != newPwd) {
			nResult = mModifyPasswordAPI.modifyPassword(oldPwd, newPwd);
			if(0 == nResult) {
				// Rebuilds the whole row from preferences and replaces only the password, with
				// newPwd.
				UserModel um = new UserModel();
				if(null != um) {
					um.mUserID = Long.valueOf(mUserPreferences.GetLastLoginUserId());
					um.mMobile = mUserPreferences.GetLastLoginUser();
					um.mID = mUserPreferences.GetLastLoginRealUserId();
					um.mPwd = newPwd;					
					um.mCompanyID = mUserPreferences.getUserCompanyID();
					um.mUserPermission = mUserPreferences.getUserPermission();
					mUserDBManager.updateUser(um);
				}
				nResult = 0;
			}	
		}
		
		return nResult;
	}
	
	/**
	 * 重置登录密码
	 * @param mobile
	 * @return 返回0成功，-1，参数错误，其它错误码见文档
	 */
	public int resetPassword(String mobile) {
		// No argument check here, so a null or empty mobile goes straight to the API.
		return mResetPasswordAPI.resetPassword(mobile);		
	}
	
	/**
	 * 从userID中提取Real userID
	 * @param userID
	 * @return
	 */
	public int parseUserId(String userID) {
		int nResult = -1;
		
		// Needs more than six characters: for example "123456789" becomes substring(3, 6) = "456"
		// and returns 456, while six or fewer characters return -1. A non-numeric middle part
		// makes Integer.parseInt throw NumberFormatException.
		if(userID != null && userID.length() > (KHH_USER_ID_PREFIX_NUM + KHH_USER_ID_SUFFIX_NUM)) {
			 String strRet = userID.substring(KHH_USER_ID_PREFIX_NUM, userID.length() - KHH_USER_ID_SUFFIX_NUM);
			 if(null != strRet) {
				 nResult = Integer.parseInt(strRet);
			 }
		}
		
		return nResult;
	}
	
	/**
	 * 发送电话号码到云端
	 * @param mobile
	 * @return
	 */
	public boolean sendPhoneNumberToServer(String mobile) {
		boolean bResult = false;
		
		if(null != mSmsManager && null != mobile) {
			bResult = mSmsManager.sendPhoneNumber(mobile);
		}
		
		return bResult;
	}
	
	/**
	 * 从数据库获取本机登录用户的userID
	 * @param mobile
	 * @return
	 */
	public String getUserIdByAccount(String mobile) {
		String strRet = null;
		
		if(null != mUserDBManager && null != mobile) {
			strRet = mUserDBManager.getUserID(mobile);
		}
		
		return strRet;
	}
	
	/**
	 * 本地数据库检索用户信息。
	 * @param account 登录账号
	 * @param pwd 密码
	 * @return userModel登录用户信息。
	 */
	public UserModel getUserModel(String account, String pwd) {
		if (null != account && pwd != null && null != mUserDBManager) {
			return mUserDBManager.getUserModel(account, pwd);
		} else {
			return null;
		}
	}
	
	/**
	 * 从数据库获取用户默认页面
	 * @return
	 */
	public int getUserDefaultPageIndex() {
		// Keyed by the last-login real user ID, the same value stored as mID;
		// ConstantUtil.KHH_CARDBOOK_DEFAULTPAGE_INDEX is used only when a manager is missing.
		return (null != mUserDBManager && null != mUserPreferences) ? 
				mUserDBManager.getUserDefaultPage(mUserPreferences.GetLastLoginRealUserId()) 
				: ConstantUtil.KHH_CARDBOOK_DEFAULTPAGE_INDEX;
	}
	
	/**
	 * 设置用户默认页面
	 * @param index
	 */
	public void setUserDefaultPageIndex(int index) {
		if(null != mUserDBManager && null != mUserPreferences) {
			mUserDBManager.updateUserDefaultPageIndex(mUserPreferences.GetLastLoginRealUserId(), index);
		}					
	}
	
	/**
	 * 查询用户的公司ID
	 * @param mobile 用户的电话
	 * @return
	 */
	public long getUserCompanyIDByMobile(String mobile) {
		if(null != mUserDBManager
				&& null != mUserPreferences
				&& null != mobile
				&& mobile.trim().length() > 0) {
			return mUserDBManager.getUserCompanyIDByMobile(mobile);
		} else {
			return -1;
		} 
	}
	
	/**
	 * 设置是否显示本地联系人
	 * @param bVisible
	 */
	public void setLocalContactsVisible(boolean bVisible) {
		if(null != mUserDBManager && null != mUserPreferences) {
			mUserDBManager.updateLocalContactVisible(mUserPreferences.GetLastLoginRealUserId(), bVisible);
		}					
	}
	
	/**
	 * 查询是否显示本地联系人
	 * @return
	 */
	public boolean getLocalContactsVisible() {
		// Reports false when a manager is missing, otherwise the stored flag for the last-login
		// real user ID.
		return (null != mUserDBManager && null != mUserPreferences) ? 
				mUserDBManager.getIsShowLocalContacts(mUserPreferences.GetLastLoginRealUserId()) 
				: false;
	}
}

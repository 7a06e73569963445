/*
 * Stores the app's per-user settings and last-known state as key/value pairs in a single private
 * SharedPreferences file, behind one shared instance that getInstance builds from the application
 * Context. Nearly every method follows one of two shapes: a setter opens an Editor, puts one value
 * under a fixed key and returns the synchronous commit() result, and a getter reads that key with
 * a fallback value. Both shapes first check mShared, so an instance built without a Context writes
 * nothing, returns false from setters and returns each getter's fallback. A few methods do more:
 * setLastLoginAccount derives a numeric ID through UserDataControl, setLocation also stamps a
 * fetch time and sends a broadcast, and logoff clears several login and company keys in one
 * commit.
 */
package com.ralbera.cardboo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralbera.cardboo.data.UserDataControl;
import com.ralbera.cardboo.ui.broadcast.MainWindowBroadCastReceiver;
import com.ralbera.middleware.util.SystemUtil;

/**
 * 保存在本地的与用户相关信息
 */
public class UserPreferences {
	/**
	 * Name of the one SharedPreferences file the constructor opens; every key below lives in that
	 * same file, so a duplicate key string would silently share one slot.
	 */
	private final String JHH_SHARED_PREFERENCE_NAME = "com.ralbera.cardboo.sharepreferences";
	private final String JHH_LAST_LOGIN_USER_ID			= "UserId";
	private final String JHH_LAST_LOGIN_REAL_USER_ID	= "real_UserId";
	private final String JHH_LAST_LOGIN_USER 			= "User";
	private final String JHH_LAST_LOGIN_PASSWORD 		= "Password";
	private final String JHH_LOGIN_PREFERENCE 			= "LoginPreference";
	
	// 同步业务数据的时间间隔
	private static final String JHH_SYC_DELAY_TIME 		= "SyncDelayTime";
	/**
	 * 30*1000 = 30000, the value GetSyncDelayTime returns when no delay has been saved or mShared
	 * is null.
	 */
	public final static long JHH_SYNC_DELAY_TIME_DEFAULT  = (30*1000);
	
	//位置信息
	private static final int JHH_DEFAULT_LATITUDE_E6 = 0; 
	private static final int JHH_DEFAULT_LONGITUDE_E6 = 0; 
	/**
	 * Latitude and longitude are not stored as doubles but as ints holding degrees multiplied by
	 * 1E6; setLocation scales them up and getLatitude/getLongitude divide back down, and the zero
	 * defaults above make an unsaved position read as 0.0 degrees.
	 */
	private static final String JHH_LATITUDE_E6 = "Latitude_e6";
	private static final String JHH_LONGITUDE_E6 = "Longitude_e6";
	private static final String JHH_LOCATION_IS_FROM_GPS = "Location_is_from_gps";
	private static final String JHH_LOCATION_FETCH_TIME = "Location_fetch_time";
	/**
	 * 30*60*1000L = 1,800,000; isLocationExpires treats a stored fetch time older than this,
	 * measured in the units SystemUtil.getCurTime returns, as expired.
	 */
	private static final long JHH_DEFAULT_LOCATION_EXPIRES_TIME = 30*60*1000L; // Unit: Millisecond

	//上次登录的MainWIndow的Tab索引
	private static final String JHH_LAST_MAINWINDOW_TAB_INDEX = "Last_tab_index";
	/**
	 * Tab index returned by GetMainWindowLastTabIndex until SetMainWindowLastTabIndex has stored
	 * one; no range check is made on either side.
	 */
	public static final int JHH_DEFAULT_MAINWINDOW_TAB_INDEX = 2;

	// 交换名片设置
	private static final String JHH_EXHCANGE_CARDS_AUTO_RECV = "jhh_exchange_card_auto_recv";
	private static final String JHH_EXHCANGE_CARDS_SAVE_TO_PHONEBOOK = "jhh_exchange_card_save_to_phonebook";

	// 登录设置
	public static final int JHH_LOGIN_PREFER_DEFAULT = 0;
	/**
	 * DEFAULT and ALWAYS_AUTO share the value 0, so a login preference that was never saved reads
	 * back as always-auto.
	 */
	public static final int JHH_LOGIN_PREFER_ALWAYS_AUTO = 0;
	public static final int JHH_LOGIN_PREFER_ALWAYS_MANUALLY = 1;

	// 离线模式
	private static final String JHH_OFFLINE_MODE = "jhh_offline_mode";
	
	// 临时保存的Logo图片所在路径
	public static final String JHH_TEMP_LOGO_IMAGE_PATH = "Temporary_Edit_Logo_Path";
	
	// Server notify 的上次执行 action Id
	private static final String JHH_LAST_SERVER_NOFITY_ACTION_ID = "Last_server_notify_action_id";
	
	// 收到名片以后是否自动回复
	private static final String JHH_EXHCANGE_CARDS_AUTO_REPLY = "jhh_exchange_card_auto_reply";
	// 收到名片以后是否自动保存到手机通讯录
	private static final String JHH_EXHCANGE_CARDS_JUST_RECV = "jhh_exchange_card_just_recv";
	
	// 位置信息的地址字符串
	private static final String JHH_LOCATION_ADDRESS = "jhh_location_addr";
	// 位置信息的地址字符串-国家
	private static final String JHH_LOCATION_ADDRESS_COUNTRY = "jhh_location_addr_country";
	// 位置信息的地址字符串-省
	private static final String JHH_LOCATION_ADDRESS_PROVINCE = "jhh_location_addr_province";
	// 位置信息的地址字符串-城市
	private static final String JHH_LOCATION_ADDRESS_CITY = "jhh_location_addr_city";
	
	// 手机所有者的验证码
	private static final String JHH_PHONE_OWNER_CHECK_CODE = "jhh_phone_owner_check_code";
	
	// APK版本升级
	// APK版本是否需要更新
	private static final String JHH_APK_VERSION_IS_NEED_UPDATE = "jhh_apk_version_is_need_update"; 
	// APK版本升级，版本更新提示内容
	private static final String JHH_APK_VERSION_MODIFY_INFO= "jhh_apk_version_modify_info"; 
	// APK版本升级，版本文件下载URL
	private static final String JHH_APK_VERSION_DOWNLOAD_URL= "jhh_apk_version_download_url"; 
	// APK版本升级，版本文件下载后的本地路径
	private static final String JHH_APK_VERSION_DOWNLOAD_FILE_PATH= "jhh_apk_version_download_file_path"; 
	// APK版本升级，自动升级/手动升级类型设置
	private static final String JHH_APK_UPDATE_TYPE = "jhh_apk_update_type";
	// APK版本升级，下次启动时是否安装升级包
	private static final String JHH_APK_VERSION_INSTALL_NEXT_TIME="jhh_apk_version_install_next_time";
	// APK版本升级，升级类型的可取值
	public static final int JHH_APK_UPDATE_AUTO_JUST_WIFI=1;
	/**
	 * The three update-type values are 1, 2 and 3; setVersionUpdateType stores only these and
	 * replaces any other input with the default below.
	 */
	public static final int JHH_APK_UPDATE_AUTO=2;
	public static final int JHH_APK_UPDATE_MANUALLY=3;
	/**
	 * Default update type, used both when nothing is stored and when setVersionUpdateType receives
	 * a value outside 1..3.
	 */
	public static final int JHH_APK_UPDATE_DEFAULT=JHH_APK_UPDATE_AUTO_JUST_WIFI;
	
	// 幻灯片的URL
	private static final String JHH_BUNDLE_DEFALUT_CARD_SLIDE_URL = "jhh_default_card_slide_url";
	private static final String JHH_BUNDLE_COMPANY_CARD_SLIDE_URL = "jhh_company_card_slide_url";
	/**
	 * Fallback slide URL; GetDefaultCardSlideUrl returns it whenever no default slide URL has been
	 * saved.
	 */
	private static final String JHH_DEFAULT_CARD_SLIDE_URL = "http://cards.example/XCardServer/image/back_photo.jpg";
	
	// 默认的名片幻灯片最大限制个数
	public static final int JHH_DEFAULT_SLIDE_NUM_LIMIT = 1;
	// 幻灯片的个数限制
	private static final String JHH_BUNDLE_SLIDE_NUM_LIMIT = "jhh_slide_num_limit";
	
	// 默认的名片交换名片个数最大限制个个数
	public static final int JHH_DEFAULT_CARD_NUM_LIMIT = 1;
	// 除幻灯片背景图片外的其他名片个数限制
	private static final String JHH_BUNDLE_CARD_NUM_LIMIT = "jhh_card_num_limit";
	
	// 用户中心的相关信息
	//								CardBoo相关
	// 用户的所属公司
	private static final String KHH_CARDBOO_COMPANY_NAME = "user_company_name";
	/**
	 * Company ID is kept as a long; -1 is both the getter's fallback and the value logoff writes,
	 * so callers cannot tell "never set" from "logged off".
	 */
	private static final String KHH_CARDBOO_COMPANY_ID = "user_company_id";
	// 用户的权限
	private static final String KHH_CARDBOO_USER_PERMISSION = "user_permission";
	
	//								XCard相关
	// 是否是第一次使用APP（仍然需要添加Guide界面），YES-需要打开用户向导界面
	private static final String KHH_XCARD_FIRST_ENTRY_APP = "user_first_entry_app";
	
	// 是否是第一次使用编辑（仍然需要添加进入编辑向导界面），YES-需要打开编辑向导界面
	private static final String KHH_CARDBOO_FIRST_MODIFY_CARD = "user_first_modift_card";
	
	// 是否是第一次进入联系人列表界面（仍然需要显示向导界面），YES-需要显示向导界面
	private static final String KHH_CARDBOO_FIRST_ENTRY_CONTATC_CARD_LIST = "user_first_entry_contatc_card_list";
	
	// 下次退出登录时是否需要提示“退出”对话框？YES-每次退出均需要提示，不再有“下次是否提示”的Checkbox
	private static final String KHH_CARDBOO_NEXT_EXIT_NOTIFY = "user_next_notify_exit";
	
	//	 单例类对象
	private static UserPreferences mInstance = null;
	/**
	 * Stays null when the constructor receives a null Context; every method tests it before
	 * reading or writing.
	 */
	private SharedPreferences mShared = null;
	private Context mContext = null;
	
	/**
	 * Lazily creates the single shared instance; later calls return that same object regardless of
	 * the Context they pass.
	 */
	public static UserPreferences getInstance(Context context){
		// Only the first call with a non-null Context creates the instance, and it keeps the
		// application Context rather than the caller's, so the stored Context outlives any single
		// Activity.
		if (mInstance == null && context!=null){
			// 外部传入的Context可能是缺省的全局Context，应该根据其生成新的针对“相对生命周期长”的ApplicationContext对象
			mInstance = new UserPreferences(context.getApplicationContext());
		}
		// Returns null if no instance exists yet and the supplied Context is null.
		return mInstance;
	}
	
	/**
	 * 构造函数
	 * @param context
	 */
	public UserPreferences(Context context){
		// The constructor is public, so instances other than the shared one can exist; with a null
		// Context it only logs, leaving mContext and mShared null.
		if (context == null){
			Log.e("Cardboo Project", "UserPreferences(), context shouldn't be null!");
		}else{
			mContext = context;
			// MODE_PRIVATE restricts the file to this app; all instances opened with the same name
			// read and write the same data.
			mShared = mContext.getSharedPreferences(JHH_SHARED_PREFERENCE_NAME,
					Context.MODE_PRIVATE					);	
		}
		
	}
	
	/**
	 * 设置最近登录的用户信息
	 * @param userId 最近登陆用户的用户ID
	 * @param userAccount 最近登陆用户的用户名
	 * @param pwd 最近登陆用户的密码
	 * @return 保存成功返回true;失败返回false
	 */
	public boolean setLastLoginAccount(String userId, String userAccount, String pwd){
		// Writes user name, password and both ID forms in one Editor, so they are committed
		// together or not at all.
		boolean result=false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// A null user name or password is skipped rather than written, leaving whatever
				// value an earlier login stored under that key.
				if (userAccount != null){
					shareState.putString(JHH_LAST_LOGIN_USER, userAccount);
				}
				if (pwd != null){
					shareState.putString(JHH_LAST_LOGIN_PASSWORD, pwd);
				}
				// With no userId given, the ID is looked up from the account name through
				// getUserId.
				if (userId == null){
					userId = getUserId(userAccount);
				}
				// When no ID is available, both ID keys keep their previous values while name and
				// password may still be updated.
				if (userId != null ){
					shareState.putString(JHH_LAST_LOGIN_USER_ID, userId);
					// The string ID is also converted through UserDataControl.parseUserId and kept
					// as an int, which GetLastLoginRealUserId returns; this call uses mContext, so
					// it runs only when the constructor received a Context.
					int realUserId = UserDataControl.getInstance(mContext).parseUserId(userId);
					shareState.putInt(JHH_LAST_LOGIN_REAL_USER_ID, realUserId);
				}
				// commit() writes synchronously and reports whether the write reached storage;
				// that boolean is this method's result.
				result = shareState.commit();
			}
		}
		return result;
	}

	/**
	 * 根据用户名获取用户ID，目前始终返回null
	 * @param userAccount
	 */
	private String getUserId(String userAccount) {
		return null;
	}
	
	/**
	 * 获取上次登录的用户名
	 * @return 用户名
	 */
	public String GetLastLoginUser(){
		String user=null;
		if (mShared != null){
			// Null when no name was ever saved; logoff does not clear this key, so the name
			// survives a logoff.
			user = mShared.getString(JHH_LAST_LOGIN_USER, null);
		}
		return user;
	}
	
	/**
	 * 获取上次登录的用户的真实用户ID
	 * @return 用户ID
	 */
	public int GetLastLoginRealUserId(){
		// Reads -1 when nothing was ever stored, but 0 after logoff, which writes 0 to this key.
		int userId = -1;
		if (mShared != null){
			userId = mShared.getInt(JHH_LAST_LOGIN_REAL_USER_ID, -1);
		}
		return userId;
	}
	/**
	 * 获取上次登录的密码
	 * @return 密码字串
	 */
	public String GetLastLoginPwd(){
		String pwd=null;
		if (mShared != null){
			// Null once logoff has run, because logoff removes the password key.
			pwd = mShared.getString(JHH_LAST_LOGIN_PASSWORD, null);
		}
		return pwd;
	}
	
	/**
	 * 获取上次登录的用户ID
	 * @return 用户ID字串
	 */
	public String GetLastLoginUserId(){
		String userId=null;
		if (mShared != null){
			// Null once logoff has run, because logoff removes the string ID key.
			userId = mShared.getString(JHH_LAST_LOGIN_USER_ID, null);
		}
		return userId;
	}	
	
	/**
	 * 设置用户偏好登录设置
	 * @param Preference 登录偏好设置
	 * @return boolean result, true为操作成功，false为失败
	 */
	public boolean SetLoginPreference(int Preference){
		boolean result=false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// The value is stored unchecked; any int, not only the two named preferences, can
				// be saved and read back.
				shareState.putInt(JHH_LOGIN_PREFERENCE, Preference);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 获取用户偏好登录设置
	 * @return 默认值：{@link #JHH_LOGIN_PREFER_DEFAULT}
	 */
	public int GetLoginPreference(){
		int Preference=JHH_LOGIN_PREFER_DEFAULT;
		if (mShared != null){
			// A missing key yields JHH_LOGIN_PREFER_DEFAULT, which equals the always-auto value.
			Preference = mShared.getInt(JHH_LOGIN_PREFERENCE, JHH_LOGIN_PREFER_DEFAULT);
		}
		return Preference;
	}
	
	/**
	 * 设置获取业务数据的时间间隔
	 * @param Delay 时间间隔
	 * @return boolean result, true为操作成功，false为失败
	 *
	 */
	public boolean SetSyncDelayTime(long Delay){
		boolean result=false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// The delay is stored as given; zero or negative values are not rejected here.
				shareState.putLong(JHH_SYC_DELAY_TIME, Delay);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 获取业务数据的时间间隔
	 * @return 默认值:{@link #JHH_SYNC_DELAY_TIME_DEFAULT}
	 */
	public long GetSyncDelayTime(){
		long lastTime = JHH_SYNC_DELAY_TIME_DEFAULT;
		if (mShared != null){
			// Falls back to 30000 when no delay has been saved.
			lastTime = mShared.getLong(JHH_SYC_DELAY_TIME, JHH_SYNC_DELAY_TIME_DEFAULT);
		}
		return lastTime;
	}
	
	// 保存用户位置信息
	/**
	 * 保存位置信息
	 * @param latitude 纬度（degree）
	 * @param longitude 经度（degree）
	 * @param isFromGPS 是否是由GPS信息
	 * @return 成功返回true, 失败返回false
	 */
	public boolean setLocation(double latitude, double longitude, boolean isFromGPS){
		boolean result=false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Degrees are scaled by 1E6 and cast, and the cast truncates toward zero:
				// 39.9042115 becomes 39904211 and -116.4073975 becomes -116407397, so precision
				// beyond six decimals is dropped.
				shareState.putInt(JHH_LATITUDE_E6, (int)(latitude*1E6));
				shareState.putInt(JHH_LONGITUDE_E6, (int)(longitude*1E6));
				shareState.putBoolean(JHH_LOCATION_IS_FROM_GPS, isFromGPS);
				// The time of this save is stored with the coordinates; isLocationExpires later
				// compares against it.
				long fetched_time = SystemUtil.getCurTime();
				shareState.putLong(JHH_LOCATION_FETCH_TIME, fetched_time);
				
				// 通知主界面位置信息已更新
				MainWindowBroadCastReceiver.sendBroadcast(mContext, 17);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	public double getLatitude(){
		double latitude_degree;
		if (mShared == null){
			latitude_degree = 0;
		}else{
			int latitude_e6 = mShared.getInt(JHH_LATITUDE_E6, JHH_DEFAULT_LATITUDE_E6);
			// Reverses the scaling in setLocation: a stored 39904211 reads back as 39.904211.
			latitude_degree = latitude_e6/1E6;
		}
		return latitude_degree;
	}
	
	public double getLongitude(){
		double longitude_degree;
		if (mShared == null){
			longitude_degree = 0;
		}else{
			int longitude_e6 = mShared.getInt(JHH_LONGITUDE_E6, JHH_DEFAULT_LONGITUDE_E6);
			// Same reversal as getLatitude: a stored -116407397 reads back as -116.407397.
			longitude_degree = longitude_e6/1E6;
		}
		return longitude_degree;
	}
	
	public boolean getIsLocationFromGPS(){
		if (mShared == null){
			return false;
		}else{
			// Reads false both when no location was saved and when mShared is null.
			return mShared.getBoolean(JHH_LOCATION_IS_FROM_GPS, false);
		}
	}
	
	/**
	 * 判断位置信息是否过期
	 * @return 如果过期，返回true; 否则返回false
	 */
	public boolean isLocationExpires(){
		boolean expires=false;
		
		if (mShared != null){
			// With no saved fetch time the reference is 0, so the elapsed time equals the full
			// current time value and the location counts as expired.
			long last_fetch_time = mShared.getLong(JHH_LOCATION_FETCH_TIME, 0);
			long cur_time = SystemUtil.getCurTime();
			// Expired only when strictly more than 1,800,000 has passed; for example a fetch time
			// of 1,000,000 and a current time of 2,800,001 gives 1,800,001, which is expired,
			// while 2,800,000 is not.
			if ((cur_time - last_fetch_time) > JHH_DEFAULT_LOCATION_EXPIRES_TIME){
				expires = true;
			}
		}
		
		// Returns false when mShared is null, so a missing file reports the location as fresh.
		return expires;
		
	}
	
	/**
	 * 存储上次MainWindow页签的索引
	 * @param index 首次上次运行APP的Tab
	 * @return 保存成功返回true, 失败返回false。
	 */
	public boolean SetMainWindowLastTabIndex(int index) {
		boolean result=false;
		
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// The index is stored as given; callers must keep it within the number of tabs
				// they show.
				shareState.putInt(JHH_LAST_MAINWINDOW_TAB_INDEX, index);
				result = shareState.commit();
			}
		}
		
		return result;
	}
	
	/**
	 * 获取上次MainWindow页签的索引
	 * @return 上次运行APP的Tab索引
	 */
	public int GetMainWindowLastTabIndex(){
		int tab_index = JHH_DEFAULT_MAINWINDOW_TAB_INDEX;
		
		if (mShared != null){
			// Falls back to tab 2 when no index was saved.
			tab_index = mShared.getInt(JHH_LAST_MAINWINDOW_TAB_INDEX, JHH_DEFAULT_MAINWINDOW_TAB_INDEX);
		}
		
		return tab_index;
	}	
	
	// 自动接收其他人发过来的名片
	public boolean  SetCardAutoRecv(boolean is_auto_recv){
		boolean result = false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				shareState.putBoolean(JHH_EXHCANGE_CARDS_AUTO_RECV, is_auto_recv);
				result = shareState.commit();
			}
		}
		
		return result;
	}
	
	public boolean  GetCardAutoRecv(){
		// Auto-receive is on by default, both when mShared is null and when the key is absent.
		boolean is_auto_recv = true;
		if (mShared != null){
			is_auto_recv = mShared.getBoolean(JHH_EXHCANGE_CARDS_AUTO_RECV, true);
		}
		
		return is_auto_recv;
	}

	
	// 自动保存到手机联系人
	public boolean  SetAutoSaveToPhonebook(boolean is_auto_save_to_phonebook){
		boolean result = false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				shareState.putBoolean(JHH_EXHCANGE_CARDS_SAVE_TO_PHONEBOOK, is_auto_save_to_phonebook);
				result = shareState.commit();
			}
		}
		
		return result;
	}
	
	public boolean  GetAutoSaveToPhonebook(){
		boolean is_auto_save_to_phonebook = true;
		if (mShared != null){
			// The stored fallback is false, so with an opened file and no saved value this returns
			// false; the initial true is returned only when mShared is null.
			is_auto_save_to_phonebook = mShared.getBoolean(JHH_EXHCANGE_CARDS_SAVE_TO_PHONEBOOK, false);
		}
		
		return is_auto_save_to_phonebook;
	}
	
	// 是否是离线模式
	public boolean  SetIsOfflineMode(boolean is_offline_mode){
		boolean result = false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				shareState.putBoolean(JHH_OFFLINE_MODE, is_offline_mode);
				result = shareState.commit();
			}
		}
		
		return result;
	}
	
	public boolean  GetIsOfflineMode(){
		// Offline mode reads as true until SetIsOfflineMode(false) has been stored.
		boolean is_offline_mode = true;
		if (mShared != null){
			is_offline_mode = mShared.getBoolean(JHH_OFFLINE_MODE, true);
		}
		
		return is_offline_mode;
	}
	
	/**
	 * 在编辑界面时，临时记录Logo地址，避免突然中断重新启动时界面状态丢失
	 * @param sPath 新的Logo的路径
	 * @return 是否保存成功
	 */
	public boolean setTemporaryLogoPath(String sPath){
		boolean result = false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Passing null here removes the stored path, as Editor.putString treats a null
				// value like remove.
				shareState.putString(JHH_TEMP_LOGO_IMAGE_PATH, sPath);
				result = shareState.commit();
			}
		}
		
		return result;		
	}
	
	/**
	 * 获取在编辑界面里临时保存的Logo 的路径
	 * @return
	 */
	public String getTemporaryLogoPath(){
		String sPath = null;
		
		if (mShared != null){
			// The fallback here is an empty string, so a caller receives null only when mShared is
			// null.
			sPath = mShared.getString(JHH_TEMP_LOGO_IMAGE_PATH, "");
		}
		
		return sPath;
	}
	
	/**
	 * 设置已经读取的服务器通知ID
	 * @param actionId
	 * @return
	 */
	public boolean setLastServerNotifyActionId(long actionId){
		boolean result = false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Stored as a long so the ID keeps its full range.
				shareState.putLong(JHH_LAST_SERVER_NOFITY_ACTION_ID, actionId);
				result = shareState.commit();
			}
		}
		
		return result;
	}

	/**
	 * 获取上次读取的Server Notify的Action ID
	 * @return
	 */
	public long getLastServerNotifyActionId(){
		long actionId = 0L;
		
		if (mShared != null){
			// 0 is returned when no action ID has been recorded yet.
			actionId = mShared.getLong(JHH_LAST_SERVER_NOFITY_ACTION_ID, 0L);
		}
		
		return actionId;
	}

	/**
	 * 设置收到名片后，是否立即保存到本地手机通讯录（true）,还是临时显示，并写入到保存到本地手机通讯录选项(false)
	 * @param isJustRecv	true, 仅收到名片，true
	 * @return		是否保存成功
	 */
	public boolean setJustRecvCard(boolean isJustRecv){
		boolean result = false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// true means received cards are only kept and not offered for the phone's
				// contacts; the getter below defaults to false.
				shareState.putBoolean(JHH_EXHCANGE_CARDS_JUST_RECV, isJustRecv);
				result = shareState.commit();
			}
		}
		
		return result;
	}

	/**
	 * 是否仅收到名片，直接保存到本地的Cardbo空间（文件目录）
	 * @return true-仅收到，不保存到本地手机通讯录; false-显示选项，确认后由用户选择是否立即保存到手机通讯录
	 */
	public boolean getJustRecvCard(){
		boolean isJustRecv = false;
		
		if (mShared != null){
			// With no saved value the result is false, so the save-to-phonebook option is shown.
			isJustRecv = mShared.getBoolean(JHH_EXHCANGE_CARDS_JUST_RECV, false);
		}
		
		return isJustRecv;
	}

	/**
	 * 设置是否在收到对方的Cardboo App用户的对方名片后自动回复名片
	 * @param isAuto	true-自动回复; false-不自动回复
	 * @return		是否保存成功
	 */
	public boolean setAutoReplyCard(boolean isAuto){
		boolean result = false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Enables or disables replying with the user's own card on receipt; stored
				// unchanged.
				shareState.putBoolean(JHH_EXHCANGE_CARDS_AUTO_REPLY, isAuto);
				result = shareState.commit();
			}
		}
		
		return result;
	}

	/**
	 * 是否在收到对方的Cardboo App用户的对方名片后自动回复名片
	 * @return false - 不自动回复; true - 自动回复
	 */
	public boolean getAutoReplyCard(){
		boolean isAuto = false;
		
		if (mShared != null){
			// Auto-reply stays off until it is explicitly saved as true.
			isAuto = mShared.getBoolean(JHH_EXHCANGE_CARDS_AUTO_REPLY, false);
		}
		
		return isAuto;
	}

	

	/**
	 * 保存用户位置信息的字符串地址
	 * @param addr 地址信息
	 * @return 成功返回true, 失败返回false
	 */
	public boolean setLocationAddress(String addr){
		boolean result=false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Stores the formatted address string; country, province and city are kept under
				// separate keys and must be saved through their own setters.
				shareState.putString(JHH_LOCATION_ADDRESS, addr);
				result = shareState.commit();
			}
		}
		return result;
	}

	/**
	 * 获取用户位置信息的字符串地址
	 * @return	用户地址的格式化信息
	 */
	public String getLocationAddress(){
		String addr=null;
		if (mShared != null){
			// Null means no address string was ever saved.
			addr = mShared.getString(JHH_LOCATION_ADDRESS, null);
		}
		
		return addr;
	}
	
	/**
	 * 保存用户位置信息(国家)
	 * @param country 国家
	 * @return 成功返回true, 失败返回false
	 */
	public boolean setLocationAddressCountry(String country){
		boolean result=false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Saved independently of the other address parts; nothing keeps country, province
				// and city consistent with each other.
				shareState.putString(JHH_LOCATION_ADDRESS_COUNTRY, country);
				result = shareState.commit();
			}
		}
		return result;
	}

	/**
	 * 获取用户位置信息的字符串所在的国家
	 * @return	获取用户位置信息的国家字符串
	 */
	public String getLocationAddressCountry(){
		String country=null;
		if (mShared != null){
			// Null when no country was saved.
			country = mShared.getString(JHH_LOCATION_ADDRESS_COUNTRY, null);
		}
		
		return country;
	}

	/**
	 * 保存用户位置信息(省)
	 * @param province 省
	 * @return 成功返回true, 失败返回false
	 */
	public boolean setLocationAddressProvince(String province){
		boolean result=false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Saved independently of the other address parts.
				shareState.putString(JHH_LOCATION_ADDRESS_PROVINCE, province);
				result = shareState.commit();
			}
		}
		return result;
	}

	/**
	 * 获取用户位置信息的字符串所在的省
	 * @return	获取用户位置信息的省字符串
	 */
	public String getLocationAddressProvince(){
		String province=null;
		if (mShared != null){
			// Null when no province was saved.
			province = mShared.getString(JHH_LOCATION_ADDRESS_PROVINCE, null);
		}
		
		return province;
	}

	/**
	 * 保存用户位置信息(城市)
	 * @param city 城市
	 * @return 成功返回true, 失败返回false
	 */
	public boolean setLocationAddressCity(String city){
		boolean result=false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Saved independently of the other address parts.
				shareState.putString(JHH_LOCATION_ADDRESS_CITY, city);
				result = shareState.commit();
			}
		}
		return result;
	}

	/**
	 * 获取用户位置信息的字符串所在的城市
	 * @return	获取用户位置信息的城市字符串
	 */
	public String getLocationAddressCity(){
		String city=null;
		if (mShared != null){
			// Null when no city was saved.
			city = mShared.getString(JHH_LOCATION_ADDRESS_CITY, null);
		}
		
		return city;
	}

	/**
	 * 保存手机所有者验证码
	 * @param code
	 * @return 成功返回true, 失败返回false
	 */
	public boolean setPhoneOwnerCheckCode(String code){
		boolean result=false;

		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// The code is stored as given; a null argument removes it.
				shareState.putString(JHH_PHONE_OWNER_CHECK_CODE, code);
				result = shareState.commit();
			}
		}
		
		return result;
	}

	/**
	 * 获取手机所有者验证码
	 * @return	验证码
	 */
	public String getPhoneOwnerCheckCode(){
		String code=null;

		if (mShared != null){
			// Null when no code has been stored.
			code = mShared.getString(JHH_PHONE_OWNER_CHECK_CODE, null);
		}
		return code;
	}

	/**
	 * 设置APP的版本升级信息，是否需要升级
	 * @param isNeedUpdate true-程序需要升级； false,程序不需要升级
	 * @return	成功返回true, 失败返回false
	 */
	public boolean setIsNeedUpdateVersion(boolean isNeedUpdate){
		boolean isNeed=false;
		
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// The local is named isNeed but holds the commit() result, not the stored flag.
				shareState.putBoolean(JHH_APK_VERSION_IS_NEED_UPDATE, isNeedUpdate);
				isNeed = shareState.commit();
			}
		}
		
		return isNeed;
	}

	/**
	 * 获取过去版本的升级信息，是否需要升级
	 * @return	true-程序需要升级； false,程序不需要升级
	 */
	public boolean getIsNeedUpdateVersion(){
		boolean isNeed=false;;
		
		if (mShared != null){
			// Reads false until a true value has been committed.
			isNeed = mShared.getBoolean(JHH_APK_VERSION_IS_NEED_UPDATE, false);
		}
		return isNeed;
	}

	/**
	 * 设置APP的最新版本修改记录
	 * @param modifyInfo	最新版本修改记录
	 * @return	成功返回true, 失败返回false
	 */
	public boolean setVersionModifyInfo(String modifyInfo){
		boolean result=false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Stores the text to show for the newest version, replacing any earlier text.
				shareState.putString(JHH_APK_VERSION_MODIFY_INFO, modifyInfo);
				result = shareState.commit();
			}
		}
		return result;
	}

	/**
	 * 获取APP的最新版本修改记录
	 * @return	最新版本修改记录
	 */
	public String getVersionModifyInfo(){
		String info=null;
		if (mShared != null){
			// Null when no text has been stored.
			info = mShared.getString(JHH_APK_VERSION_MODIFY_INFO, null);
		}
		return info;
	}

	/**
	 * 设置APK包的下载URL
	 * @param url	URL
	 * @return	成功返回true, 失败返回false
	 */
	public boolean setVersionDownloadUrl(String url){
		boolean result=false;
		
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Stored as given; a null argument removes the stored URL.
				shareState.putString(JHH_APK_VERSION_DOWNLOAD_URL, url);
				result = shareState.commit();
			}
		}
		
		return result;
	}

	/**
	 * 获取APK包的下载URL
	 * @return	URL，如果没有，则返回null
	 */
	public String getVersionDownloadUrl(){
		String url=null;
		if (mShared != null){
			// Null when no download URL has been stored.
			url = mShared.getString(JHH_APK_VERSION_DOWNLOAD_URL, null);
		}
		
		return url;
	}

	/**
	 * 设置APK包下载到本地文件存储的路径，通常用于复用，避免再次下载，以及下次启动时安装
	 * @param path	本地文件路径
	 * @return	成功返回true, 失败返回false
	 */
	public boolean setVersionDownloadFilePath(String path){
		boolean result = false;
		
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Kept so a downloaded package can be found again later instead of downloading it
				// a second time.
				shareState.putString(JHH_APK_VERSION_DOWNLOAD_FILE_PATH, path);
				result = shareState.commit();
			}
		}
		
		return result;
	}

	/**
	 * 获取APK包本地存储路径
	 * @return	null 或 路径字符串
	 */
	public String getVersionDownloadFilePath(){
		String path = null;
		
		if (mShared != null){
			// Null when no download path has been stored.
			path = mShared.getString(JHH_APK_VERSION_DOWNLOAD_FILE_PATH, null);
		}
		
		return path;
	}

	/**
	 * 设置APK升级时的网络类型偏好设置，始终自动从网络上下载升级包并安装，始终手动从网络上下载升级包并安装,
	 * 只在有Wifi的情况下始终自动从网络上下载升级包并安装，
	 * @param type 升级的网络类型偏好设置，可取值：{@link #JHH_APK_UPDATE_AUTO}, {@link #JHH_APK_UPDATE_MANUALLY}, {@link #JHH_APK_UPDATE_AUTO_JUST_WIFI}
	 * @return	成功返回true, 失败返回false
	 */
	public boolean setVersionUpdateType(int type){
		boolean result=false;
		
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Only 1, 2 or 3 are stored unchanged; for example an input of 5 or 0 is written
				// as JHH_APK_UPDATE_DEFAULT (1).
				if (JHH_APK_UPDATE_AUTO_JUST_WIFI == type ||
						JHH_APK_UPDATE_AUTO == type ||
						JHH_APK_UPDATE_MANUALLY == type){
					shareState.putInt(JHH_APK_UPDATE_TYPE, type);
				}else{
					shareState.putInt(JHH_APK_UPDATE_TYPE, JHH_APK_UPDATE_DEFAULT);
				}
				
				result = shareState.commit();
			}
		}

		
		return result;
	}

	/**
	 * 获取APK升级时的网络类型偏好设置，特定网络类型（比如，Wifi）的情况下，始终自动从网络上下载升级包并安装，
	 * 默认为特定网络类型（比如，Wifi）的情况下，始终自动从网络上下载升级包并安装
	 * @return	升级的网络类型偏好设置，可取值：{@link #JHH_APK_UPDATE_AUTO}, {@link #JHH_APK_UPDATE_MANUALLY}, {@link #JHH_APK_UPDATE_AUTO_JUST_WIFI}
	 */
	public int getVersionUpdateType(){
		int type = JHH_APK_UPDATE_DEFAULT;
		
		if (mShared != null){
			// The current default is passed as the fallback, so an unset key reads back as 1.
			type = mShared.getInt(JHH_APK_UPDATE_TYPE, type);
		}

		return type;
	}

	/**
	 * 设置APK升级安装时间：下次启动时
	 * @param isNextTimeInstall true-下次启动时； false-当前立即安装
	 * @return	true-成功； false-失败
	 */
	public boolean setVersionInstallNextTime(boolean isNextTimeInstall){
		boolean result = false;
		
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// true defers installing the package to the next start; false means install now.
				shareState.putBoolean(JHH_APK_VERSION_INSTALL_NEXT_TIME, isNextTimeInstall);
				result = shareState.commit();
			}
		}

		return result;
	}

	/**
	 * 获取APK升级安装时间：下次启动时 ?
	 * @return	true-下次启动时； false-当前立即安装
	 */
	public boolean getVersionInstallNextTime(){
		boolean result = false;
		
		if (mShared != null){
			// Reads false until true has been committed, meaning install immediately.
			result = mShared.getBoolean(JHH_APK_VERSION_INSTALL_NEXT_TIME, false);
		}

		return result;
	}

	/**
	 * 设置缺省的Card背景幻灯的URL
	 * @param url 缺省的Card背景幻灯片URL
	 * @return 成功返回true, 失败返回false
	 */
	public boolean SetDefaultCardSlideUrl(String url){
		boolean result = false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Stored as given; a null argument removes the value and the getter then falls
				// back to JHH_DEFAULT_CARD_SLIDE_URL.
				shareState.putString(JHH_BUNDLE_DEFALUT_CARD_SLIDE_URL, url);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 设置公司或角色相关的Card背景幻灯的URL
	 * @param url 公司或角色相关的Card背景幻灯片URL
	 * @return 成功返回true, 失败返回false
	 */
	public boolean SetCompanyCardSlideUrl(String url){
		boolean result = false;
		if (mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState != null){
				// Stored as given; a null argument removes the value.
				shareState.putString(JHH_BUNDLE_COMPANY_CARD_SLIDE_URL, url);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 获得公司或角色相关的Card背景幻灯的URL
	 * @return 公司或角色相关的Card背景幻灯片URL
	 */
	public String GetCompanyCardSlideUrl(){
		// The initial value is the fallback URL, but it is returned only when mShared is null.
		String url = JHH_DEFAULT_CARD_SLIDE_URL;
		if (mShared != null){
			// With an opened file, the fallback passed here is null, so this returns null when no
			// company slide URL has been saved.
			url = mShared.getString(JHH_BUNDLE_COMPANY_CARD_SLIDE_URL, null);
		}
		return url;
	}
	
	/**
	 * 获得缺省的Card背景幻灯的URL
	 * @return 缺省的Card背景幻灯片URL
	 */
	public String GetDefaultCardSlideUrl(){
		String url = JHH_DEFAULT_CARD_SLIDE_URL;
		if (mShared != null){
			// Unlike the company variant, the fallback URL is passed to getString here, so this
			// never returns null unless null was stored.
			url = mShared.getString(JHH_BUNDLE_DEFALUT_CARD_SLIDE_URL, JHH_DEFAULT_CARD_SLIDE_URL);
		}
		return url;
	}
	
	/**
	 * 保存连续发送名片背景幻灯的个数
	 * @param num
	 * @return
	 */
	public boolean  SetCardSlideNumLimit(int num){
		boolean result = false;
		if(mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState!=null){
				// Stored unchecked; zero and negative limits are accepted.
				shareState.putInt(JHH_BUNDLE_SLIDE_NUM_LIMIT, num);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 获得连续发送名片背景幻灯的最大限制
	 * @return
	 */
	public int GetCardSlideNumLimit(){
		int num =JHH_DEFAULT_SLIDE_NUM_LIMIT;
		
		if(mShared!=null){
			// Falls back to a limit of 1 when nothing is stored.
			num = mShared.getInt(JHH_BUNDLE_SLIDE_NUM_LIMIT, JHH_DEFAULT_SLIDE_NUM_LIMIT);
		}
		
		return num;
	}
	
	/**
	 * 保存交换名片发送的个数（除去：名片背景幻灯片）
	 * @param num
	 * @return
	 */
	public boolean  SetCardNumLimit(int num){
		boolean result = false;
		if(mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState!=null){
				// Stored unchecked; zero and negative limits are accepted.
				shareState.putInt(JHH_BUNDLE_CARD_NUM_LIMIT, num);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 获得发送交换名片包括的个数（除去：名片背景幻灯片）
	 * @return
	 */
	public int GetCardNumLimit(){
		int num =JHH_DEFAULT_CARD_NUM_LIMIT;
		
		if(mShared!=null){
			// Falls back to a limit of 1 when nothing is stored.
			num = mShared.getInt(JHH_BUNDLE_CARD_NUM_LIMIT, JHH_DEFAULT_CARD_NUM_LIMIT);
		}
		
		return num;
	}
	
	/**
	 * 用户退出登录后（logoff）清除用户信息
	 */
	public void logoff(){
		if (mShared!=null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState!=null){
				// putString with null acts as remove, so the password and string ID getters return
				// null afterwards.
				shareState.putString(JHH_LAST_LOGIN_PASSWORD, null);
				shareState.putString(JHH_LAST_LOGIN_USER_ID, null);
				// The real user ID is set to 0 rather than removed, so GetLastLoginRealUserId
				// returns 0 after logoff instead of its -1 fallback.
				shareState.putInt(JHH_LAST_LOGIN_REAL_USER_ID, 0);
				// Company ID and permission are reset to -1, which also matches their getters'
				// fallbacks; the user name and company name are left untouched.
				shareState.putLong(KHH_CARDBOO_COMPANY_ID, -1);
				shareState.putInt(KHH_CARDBOO_USER_PERMISSION, -1);
				// The commit() result is discarded, so callers get no signal if the clear failed.
				shareState.commit();
			}
		}
	}
	
	/**
	 * 设置第一次编辑名片成功（仍然需要显示导航界面），下次编辑名片时不再需要显示导航界面
	 * @return	是否成功
	 */
	public boolean  setFirstModifyCard(){
		boolean result = false;
		if(mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState!=null){
				// One-way flag: only false is ever written, and the getter defaults to true, so it
				// reports "first time" until this has been committed once.
				shareState.putBoolean(KHH_CARDBOO_FIRST_MODIFY_CARD, false);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 是否第一次编辑名片成功（仍然需要显示导航界面），
	 * @return
	 */
	public boolean  getFirstModifyCard(){
		boolean result = true;
		if(mShared != null){
			// Returns true until setFirstModifyCard has committed false.
			result = mShared.getBoolean(KHH_CARDBOO_FIRST_MODIFY_CARD, true);
		}
		return result;
	}
	
	
	/**
	 * 第一次进入联系人界面，已经显示过导航界面，下次进入联系人界面时不再需要显示导航界面
	 * @return	是否成功
	 */
	public boolean  setFirstEntryContactCardList(){
		boolean result = false;
		if(mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState!=null){
				// One-way flag, set the same way as setFirstModifyCard; no method here writes true
				// back.
				shareState.putBoolean(KHH_CARDBOO_FIRST_ENTRY_CONTATC_CARD_LIST, false);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 第一次进入联系人界面（仍然需要显示导航界面），
	 * @return
	 */
	public boolean  getFirstEntryContactCardList(){
		boolean result = true;
		if(mShared != null){
			// Returns true until setFirstEntryContactCardList has committed false.
			result = mShared.getBoolean(KHH_CARDBOO_FIRST_ENTRY_CONTATC_CARD_LIST, true);
		}
		return result;
	}
	
	/**
	 * 设置下一次退出登录（Logoff）时是否需要显示退出提示
	 * @param nextExitNotify true-需要进行退出提示
	 * @return	是否成功
	 */
	public boolean  setNextExitNotify(boolean nextExitNotify){
		boolean result = false;
		if(mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState!=null){
				// Stores whichever value is given, so this flag can be switched on and off
				// repeatedly.
				shareState.putBoolean(KHH_CARDBOO_NEXT_EXIT_NOTIFY, nextExitNotify);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 下一次退出登录（Logoff）时是否显示退出提示？
	 * @return
	 */
	public boolean  getNextExitNotify(){
		boolean result = false;
		if(mShared != null){
			// Reads false when the flag was never stored.
			result = mShared.getBoolean(KHH_CARDBOO_NEXT_EXIT_NOTIFY, false);
		}
		return result;
	}
	
	/**
	 * 保存用户公司名
	 * @param name
	 * @return
	 */
	public boolean  setUserCompanyName(String name){
		boolean result = false;
		// Null, empty or whitespace-only names are rejected without writing, returning false; for
		// example "  " is not stored and the earlier name stays.
		if(mShared != null&&name!=null&&name.trim().length()>0){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState!=null){
				shareState.putString(KHH_CARDBOO_COMPANY_NAME, name);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 获取用户公司名
	 * @return
	 */
	public String  getUserCompanyName(){
		String name = null;
		if(mShared != null){
			name = mShared.getString(KHH_CARDBOO_COMPANY_NAME, null);
			// A whitespace-only stored name is reported as null, so callers see either null or a
			// name with visible text.
			if (name!=null&&name.trim().length()<=0){
				name=null;
			}
		}
		return name;
	}
	
	/**
	 * 保存用户的公司ID
	 * @param ID
	 * @return
	 */
	public boolean  setUserCompanyID(long ID){
		boolean result = false;
		if(mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState!=null){
				// Stored as given; logoff later resets it to -1.
				shareState.putLong(KHH_CARDBOO_COMPANY_ID, ID);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 获取用户的公司ID
	 * @return
	 */
	public long  getUserCompanyID(){
		long ID = -1;
		if(mShared != null){
			// -1 means either not set or cleared by logoff.
			ID = mShared.getLong(KHH_CARDBOO_COMPANY_ID, -1);
		}
		return ID;
	}
	
	/**
	 * 保存用户权限
	 * @param permission
	 * @return
	 */
	public boolean  setUserPermission(int permission){
		boolean result = false;
		if(mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState!=null){
				// Stored as given; logoff later resets it to -1.
				shareState.putInt(KHH_CARDBOO_USER_PERMISSION, permission);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 获取用户权限
	 * @return
	 */
	public int  getUserPermission(){
		int permission = -1;
		if(mShared != null){
			// -1 means either not set or cleared by logoff.
			permission = mShared.getInt(KHH_CARDBOO_USER_PERMISSION, -1);
		}
		return permission;
	}
	
	/**
	 * 设置已经进入过APP，下次不再是第一次进入
	 * @return
	 */
	public boolean setFirstEntryApp(){
		boolean result = false;
		if(mShared != null){
			SharedPreferences.Editor shareState = mShared.edit();
			if (shareState!=null){
				// One-way flag: only false is written, so after one call getFirstEntryApp returns
				// false from then on.
				shareState.putBoolean(KHH_XCARD_FIRST_ENTRY_APP, false);
				result = shareState.commit();
			}
		}
		return result;
	}
	
	/**
	 * 是否是第一次进入APP？
	 * @return
	 */
	public boolean getFirstEntryApp(){
		boolean result = true;
		if(mShared != null){
			// Returns true on a fresh install and also when mShared is null.
			result = mShared.getBoolean(KHH_XCARD_FIRST_ENTRY_APP, true);
		}
		return result;
	}
	
}

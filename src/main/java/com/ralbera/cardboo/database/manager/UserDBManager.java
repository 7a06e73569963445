/*
 * Reads and writes the user table through the query, update and execSQL helpers inherited from the
 * base manager, using one shared instance built from the application context. Each read builds a
 * column list and a selection, then passes an anonymous QueryHandler that turns a cursor into a
 * String, Integer, Long, Boolean or UserModel. It keeps only the first element of the list that
 * query returns, or falls back to a default when that list is null or empty. Writes use either
 * ContentValues from UserTable or hand-built UPDATE statements for the start-page index and the
 * local-contacts flag.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.UserModel;
import com.ralbera.cardboo.database.table.UserTable;
import com.ralbera.cardboo.util.ConstantUtil;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.util.List;

public class UserDBManager extends CardbookBaseDBManager {
    
    /**
     * Created lazily by getInstance and then handed to every later caller.
     */
    private static UserDBManager mInstance = null;
    
    private UserTable mUserTable = null;
    
    /**
     * Inclusive bounds checked by updateUserDefaultPageIndex: an index of 0 or 3 is written, while
     * -1 or 4 is ignored.
     */
    private int KHH_DEFAULTPAGE_MIN = 0;
    
    private int KHH_DEFAULTPAGE_MAX = 3;
    
    public UserDBManager(Context context){
        super(context);
        mUserTable = UserTable.getInstance();
    }
    
    /**
     * Returns null while no instance exists and context is null; once an instance exists, later
     * contexts are ignored. Using getApplicationContext keeps the shared instance from holding on
     * to an Activity.
     */
    public static UserDBManager getInstance(Context context){
        if(mInstance == null && context != null){
            mInstance = new UserDBManager(context.getApplicationContext());
        }
        return mInstance;
    }
    
    /**
     * No selection is given, so the query covers every row of the user table and the handler maps
     * each result to its user_name.
     */
    public List<String> getAllUsers(){
    	final String[] columns = {
    			 "user_name"
		};
		final BaseDbManager.QueryHandler handler = new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				return (T) toUser(cursor);
			}
        };
        return query(mUserTable, columns, null, null, handler);
    }
    
    private String toUser(Cursor cursor){
    	return cursor == null ? null :BaseDbHelper.getStringValue(cursor, "user_name");
    }
    
    /**
     * The argument is matched against user_mobile as a substring: 138 becomes the pattern %138%,
     * so any mobile containing those digits matches. The user_id of the first result is returned,
     * or null when nothing matches.
     */
    public String getUserID(String name){
    	final String[] columns = {
   			 "user_id"
		};
		String strWhere =  "user_mobile" + " LIKE ?";
		String[] selectionArgs = { "%" + name + "%" };
    	final BaseDbManager.QueryHandler handler = new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				return (T) toUserID(cursor);
			}
        };
        List<String> userIds = query(mUserTable, columns, strWhere, selectionArgs, handler);
        if(userIds != null && userIds.size() > 0 ){
        	return userIds.get(0);
        }
        return null;
    }
    
    private String toUserID(Cursor cursor){
    	return cursor == null ? null : BaseDbHelper.getStringValue(cursor, "user_id");
    }
    
	/**
	 * True when at least one row has user_id equal to name and user_pwd equal to password; the
	 * user_name values returned are only counted, never read.
	 */
	public boolean checkAccountPassword(String name, String password) {
		final String[] columns = { "user_name" };
		String selection = "user_id" + " = ?" + " AND "
				+ "user_pwd" + " = ?";
		String[] selectionArgs = { name, password };
		final BaseDbManager.QueryHandler handler = new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				return (T) toUser(cursor);
			}

		};
		List<String> userId = query(mUserTable, columns, selection,
				selectionArgs, handler);
		if (userId != null && userId.size() > 0)
			return true;
		return false;
	}
    
    /**
     * 更新注册个人信息
     * */
    public void addUser(UserModel model){
    	// A null model is ignored; otherwise isExist chooses between updating the row matched by
    	// mID and running the INSERT text that UserTable generates.
    	if(model != null)
    	{
    		if(isExist(model))
				updateUser(model);
			else
				execSQL(mUserTable.generateSQL(model));
    	}
    }
    
    /**
     * Returns false before querying when mMobile is null or empty, so addUser takes the insert
     * path for such a model whatever its mID. Otherwise the lookup is by id, with mID written
     * straight into the selection, e.g. id = 7.
     */
    private boolean isExist(UserModel model){
    	if(model == null || model.mMobile == null || model.mMobile.length() <= 0)
    		return false;
    	final String[] columns = { "user_id" };
		String selection = "id" + " = " + model.mID;
		final BaseDbManager.QueryHandler handler = new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				return (T) toUserID(cursor);
			}
        };
        List<String> ids = query(mUserTable, columns, selection, null, handler);
        if(ids != null && ids.size() > 0)
        	return true;
        return false;
    }
    
	/**
	 * Overwrites the row whose id equals user.mID with every value from getInsertValue and returns
	 * update's result; user must not be null.
	 */
	public int updateUser(UserModel user) {
		String strWhere = "id" + " = ?";
		String[] args = { Integer.toString(user.mID) };
		ContentValues values = mUserTable.getInsertValue(user);
		return update(mUserTable, values, strWhere, args);
	}
    
    /**
     * The name argument is compared with user_mobile. selectionArgs lists password first and then
     * name, in the order of the placeholders. Passing null columns requests every column, which
     * toUserModel needs.
     */
    public UserModel getUserModel(String name, String password){
    	String selection = "user_pwd" + " = ?" + " AND " + "user_mobile" + " = ?";
		String[] selectionArgs = { password, name };
		final BaseDbManager.QueryHandler handler = new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				return (T) toUserModel(cursor);
			}
        };
		List<UserModel> models = query(mUserTable, null, selection, selectionArgs, handler);
		if(models != null && models.size() > 0){
			return models.get(0);
		}
		return null;
    }
    
	/**
	 * The cursor must carry id, user_co_id, user_mobile, user_pwd, user_id and user_permission,
	 * since each one is copied into the new model.
	 */
	protected UserModel toUserModel(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		UserModel model = new UserModel();
		if (model == null) {
			return null;
		}
		model.mID = BaseDbHelper.getIntegerValue(cursor, "id");
		model.mCompanyID = BaseDbHelper.getLongValue(cursor, "user_co_id");
		model.mMobile = BaseDbHelper.getStringValue(cursor, "user_mobile");
		model.mPwd = BaseDbHelper.getStringValue(cursor, "user_pwd");
		model.mUserID = BaseDbHelper.getLongValue(cursor, "user_id");
		model.mUserPermission = BaseDbHelper.getIntegerValue(cursor, "user_permission");
		return model;
	}
    
    /**
     * 根据用户id 获取 首页的索引
     * @param realUserId
     * @return
     */
    public int getUserDefaultPage(int realUserId){
    	// The default constant is returned unchanged for a missing table, a user id of 0 or less,
    	// or no matching row.
    	int pageIndex = ConstantUtil.KHH_CARDBOOK_DEFAULTPAGE_INDEX;
		if (mUserTable == null || realUserId<=0 ){
			return pageIndex;
		}
		
		String strWhere = "id" + " = ? ";
		String [] clounms = {"user_dp_index"};
		String [] wherevalues = {String.valueOf(realUserId)};
		final BaseDbManager.QueryHandler handler = new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				if(cursor == null)
					return (T) Integer.valueOf(ConstantUtil.KHH_CARDBOOK_DEFAULTPAGE_INDEX);
				return (T) Integer.valueOf
				(BaseDbHelper.getIntegerValue(cursor, "user_dp_index"));
			}
        };
		List<Integer> pageIndexs = query(mUserTable, clounms, strWhere, wherevalues, handler);
		if(pageIndexs != null && pageIndexs.size()>0)
		{
			pageIndex = pageIndexs.get(0);
		}
		return pageIndex;
    }
    
    /**
     * 更新 备忘机 首页的索引
     * @param realUserId
     */
    public void updateUserDefaultPageIndex(int realUserId, int index){
		// A non-positive id or an index outside 0..3 does nothing. Both values are ints and are
		// appended directly, giving for example UPDATE <table> SET user_dp_index = 2 WHERE id = 5.
		if (mUserTable == null || realUserId<=0 || index > KHH_DEFAULTPAGE_MAX || index < KHH_DEFAULTPAGE_MIN){
			return;
		}
        StringBuilder sb = new StringBuilder(); 
        if(null == sb){
        	return;
        }
        sb.append(" UPDATE");
        sb.append(" ");
        sb.append(mUserTable.getTblName());
        sb.append(" ");
        sb.append("SET");
        sb.append(" ");
        sb.append("user_dp_index");
        sb.append(" ");
        sb.append("=");
        sb.append(" ");
        sb.append(index);
        sb.append(" ");
        sb.append("WHERE");
        sb.append(" ");
        sb.append("id");
        sb.append(" ");
        sb.append("=");
        sb.append(" ");
        sb.append(realUserId);
        String sql = sb.toString();
        execSQL(sql);
    }
    
    /**
     * 根据手机号，获取 当前用户的公司ID
     * @param mobile
     * @return
     */
    public long getUserCompanyIDByMobile(String mobile){
    	// The early return for a missing table or a blank mobile (null, empty or spaces only)
    	// gives the page-index constant. A lookup that finds no row instead sets -1.
    	long companyID = ConstantUtil.KHH_CARDBOOK_DEFAULTPAGE_INDEX;
		if (mUserTable == null || mobile == null || mobile.trim().length()<=0 ){
			return companyID;
		}
		
		String strWhere = "user_mobile" + " = ? ";
		String [] clounms = {"user_co_id"};
		String [] wherevalues = {mobile};
		final BaseDbManager.QueryHandler handler = new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				if(cursor == null)
					return (T) Long.valueOf(-1);
				return (T) Long.valueOf
				(BaseDbHelper.getLongValue(cursor, "user_co_id"));
			}
        };
        List<Long> coIds  = query(mUserTable, clounms, strWhere, wherevalues, handler);
		if(coIds != null && coIds.size()>0)
		{
			companyID = coIds.get(0);
		}
		else
		{
			companyID = -1L;
		}
		return companyID;
    }
    
    /**
     * Any positive stored show_loacl_contacts value counts as true; a missing table, an id of 0 or
     * less, or no row gives false.
     */
    public boolean getIsShowLocalContacts(int realUserId){
    	boolean isShow = false;
		if (mUserTable == null || realUserId<=0 ){
			return isShow;
		}
		
		String strWhere = "id" + " = ? ";
		String [] clounms = {"show_loacl_contacts"};
		String [] wherevalues = {String.valueOf(realUserId)};
		final BaseDbManager.QueryHandler handler = new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				if(cursor == null)
					return (T) Boolean.valueOf(false);
				return (T) Boolean.valueOf
				(BaseDbHelper.getIntegerValue(cursor, "show_loacl_contacts") > 0 ? true : false);
			}
        };
        List<Boolean> showLocals = query(mUserTable, clounms, strWhere, wherevalues, handler);
		if(showLocals != null && showLocals.size()>0)
		{
			isShow = showLocals.get(0);
		}
		return isShow;
    }
    
    /**
     * 更新 备忘机 是否现实本地通讯录的 手机联系人
     * @param realUserId
     */
    public void updateLocalContactVisible(int realUserId, boolean visible){
		if (mUserTable == null || realUserId<=0 ){
			return;
		}
		// Stored as 1 or 0 so that the > 0 test in getIsShowLocalContacts reads it back.
		int visibleable = 0;
		if(visible)
			visibleable = 1;
        StringBuilder sb = new StringBuilder(); 
        if(null == sb){
        	return;
        }
        sb.append(" UPDATE");
        sb.append(" ");
        sb.append(mUserTable.getTblName());
        sb.append(" ");
        sb.append("SET");
        sb.append(" ");
        sb.append("show_loacl_contacts");
        sb.append(" ");
        sb.append("=");
        sb.append(" ");
        sb.append(visibleable);
        sb.append(" ");
        sb.append("WHERE");
        sb.append(" ");
        sb.append("id");
        sb.append(" ");
        sb.append("=");
        sb.append(" ");
        sb.append(realUserId);
        String sql = sb.toString();
        execSQL(sql);
    }
}

/*
 * Keeps sync bookkeeping in one table: for each user id and table name a row holds a query time, a
 * query id and a company id, taken from the caller and from UserPreferences. Reads and writes find
 * the row through getRows by user and table name, and the two writers use hasRow to choose between
 * insert and update, so each pair ends up with one row written by this class. Times are stored as
 * passed in but come back URL-encoded, because toModel encodes them on every read.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.TimeStampModel;
import com.ralbera.cardboo.database.table.TimeStampTable;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.net.URLEncoder;
import java.util.List;

public class TimeStampDBManager extends CardbookBaseDBManager{
    /**
     * Lazily created shared instance; getInstance returns null until a call supplies a non-null
     * context, and the caller's context is passed through as given.
     */
    private static TimeStampDBManager mInstance = null;
    private TimeStampTable mTimeStampTable = null;
    private UserPreferences  mUserPreferences = null;
	private TimeStampDBManager(Context context){
		super(context);
		mTimeStampTable = TimeStampTable.getInstance();
		mUserPreferences = UserPreferences.getInstance(context);
	}

	public static TimeStampDBManager getInstance(Context context) {
		if (null == mInstance && null != context) {
			mInstance = new TimeStampDBManager(context);
		}
		return mInstance;
	}
    
    /**
     * Returns the stored query time for the last logged-in user and the given table, already
     * URL-encoded by toModel. Returns null when the table name is empty, the user id is -1 or no
     * row exists; with several rows the first returned is used.
     */
    public String getTimeStamps(String table) {
        String result = null;
        int userID = mUserPreferences.GetLastLoginRealUserId();
        if(null == table || table.length() <= 0 || -1 == userID){
            return result;
        }
        
        List<TimeStampModel> timeStampList = getRows(userID, table);
        if(null != timeStampList && timeStampList.size() > 0){
            TimeStampModel timeModel = timeStampList.get(0);
            result = timeModel.mQueryTime;
        }
        return result;
    }

    /**
     * Counts rows for the table name across all users, since only table_name is filtered. Returns
     * -1 for an empty name, a user id of -1 or no rows, so 0 is never returned.
     */
    public int getTimeStampsCount(String table) {
        int userID = mUserPreferences.GetLastLoginRealUserId();
        if(null == table || table.length() <= 0 || -1 == userID){
            return -1;
        }
        
        String selection= "table_name = ?";
        String[] selectionArgs = {table};
        List<TimeStampModel> timeStampList = query(mTimeStampTable, null, selection, selectionArgs, 
                new BaseDbManager.QueryHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T handle(Cursor cursor) {
                return (T)toModel(cursor);
            }
        });
        if(null != timeStampList && timeStampList.size() > 0){
            int count = timeStampList.size();
        
            return count;
        }
        
        return -1;
    }

    
    private TimeStampModel toModel(Cursor cursor) {
        if(null == cursor){
            return null;
        }
        TimeStampModel model = new TimeStampModel();
        if(null == model){
            return null;
        }
        model.mUserID = BaseDbHelper.getIntegerValue(cursor, "user_id");
        model.mTableName = BaseDbHelper.getStringValue(cursor, "table_name");
        model.mQueryTime = BaseDbHelper.getStringValue(cursor, "query_time");
        model.mCompanyID = BaseDbHelper.getIntegerValue(cursor, "company_id");
        model.mQueryID = BaseDbHelper.getStringValue(cursor, "query_id");
        // The query time is URL-encoded on each read, so a space becomes + and a colon becomes
        // %3A; a null or empty time is left as is.
        if(null != model.mQueryTime && model.mQueryTime.length() > 0){
            model.mQueryTime = URLEncoder.encode(model.mQueryTime);
        }
        return model;
    }
    
    /**
     * Inserts or updates the row keyed by user and table. Whether a row exists is judged by the
     * row itself, whatever its stored time. Returns false for empty arguments or when the write
     * affects nothing.
     */
    public boolean updateTimeStamp(String table,String syncTimeStamp)
    {
        boolean flag = false;
        if(null == table || table.length() <= 0 || null == syncTimeStamp || syncTimeStamp.length() <= 0){
            return flag;
        }
        TimeStampModel model = new TimeStampModel();
        if(null == model){
            return flag;
        }
        model.mTableName = table;
        // User and company come from preferences at the moment of the call; unlike the readers,
        // this method does not reject a user id of -1.
        model.mUserID = mUserPreferences.GetLastLoginRealUserId();
        model.mCompanyID = mUserPreferences.getUserCompanyID();
        model.mQueryTime = syncTimeStamp;
        
        // Only the presence of the row is checked here, so the URL encoding applied by
        // getTimeStamps does not matter.
        if(!hasRow(model.mUserID, model.mTableName)){
            long id = insert(mTimeStampTable, model);
            if(-1 == id){
                return flag;
            }
        }else{
            // The update uses the same user and table key as getRows, so an existing row is
            // rewritten in place rather than a second one added.
            String whereClause = "user_id = ?" +" AND "+ "table_name = ?";
            String[] whereArgs = {Integer.toString(model.mUserID),model.mTableName};
            ContentValues initialValues = mTimeStampTable.getInsertValue(model);
            int rowNum = update(mTimeStampTable, initialValues, whereClause, whereArgs);
            // An update that matches no row counts as failure.
            if(rowNum <= 0){
                return flag;
            }
        }
        flag = true;
        return flag;
    }

    /**
     * True when getRows returns at least one row; a null list counts as no row.
     */
    private boolean hasRow(int userID, String table) {
        List<TimeStampModel> timeStampList = getRows(userID, table);
        return null != timeStampList && timeStampList.size() > 0;
    }

    /**
     * The rows stored for the user and table.
     */
    private List<TimeStampModel> getRows(int userID, String table) {
        String selection = "user_id = ?" +" AND "+ "table_name = ?";
        String[] selectionArgs = {Integer.toString(userID),table};
        List<TimeStampModel> timeStampList = query(mTimeStampTable, null, selection, selectionArgs, 
                new BaseDbManager.QueryHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T handle(Cursor cursor) {
                return (T)toModel(cursor);
            }
        });
        return timeStampList;
    }

    /**
     * Like updateTimeStamp, but also stores the query id. It updates when a row for the user and
     * table exists, and inserts otherwise. Unlike updateTimeStamp,
     * syncTimeStamp and syncCardBookID may be null or empty.
     */
    public boolean updateCardBookID(String table,String syncCardBookID,String syncTimeStamp)
    {
        boolean flag = false;
        if(null == table || table.length() <= 0){
            return flag;
        }
        TimeStampModel model = new TimeStampModel();
        if(null == model){
            return flag;
        }
        model.mTableName = table;
        model.mUserID = mUserPreferences.GetLastLoginRealUserId();
        model.mCompanyID = mUserPreferences.getUserCompanyID();
        model.mQueryTime = syncTimeStamp;
        model.mQueryID = syncCardBookID;
        
        if(!hasRow(model.mUserID, model.mTableName)){
            long id = insert(mTimeStampTable, model);
            if(-1 == id){
                return flag;
            }
        }else{
            String whereClause = "user_id = ?" +" AND "+ "table_name = ?";
            String[] whereArgs = {Integer.toString(model.mUserID),model.mTableName};
            ContentValues initialValues = mTimeStampTable.getInsertValue(model);
            int rowNum = update(mTimeStampTable, initialValues, whereClause, whereArgs);
            if(rowNum <= 0){
                return flag;
            }
        }
        flag = true;
        return flag;
    }

    /**
     * Returns the stored query id for the last logged-in user and table, or null under the same
     * conditions as getTimeStamps; unlike the time, the id is returned without URL encoding.
     */
    public String getCardBookID(String table) {
        String result = null;
        int userID = mUserPreferences.GetLastLoginRealUserId();
        if(null == table || table.length() <= 0 || -1 == userID){
            return result;
        }
        
        List<TimeStampModel> timeStampList = getRows(userID, table);
        if(null != timeStampList && timeStampList.size() > 0){
            TimeStampModel timeModel = timeStampList.get(0);
            result = timeModel.mQueryID;
        }
        return result;
    }
}

/*
 * Reads and writes card templates and their attribute rows in two SQLite tables, with attribute
 * rows tied to a template by template_id. Every template row read goes through toModel, which runs
 * a second query to load that template's attributes, so a list query costs one extra attribute
 * query per template. Writes keep the pair consistent: adding inserts the template and then its
 * attributes, updating rewrites the template and replaces all its attributes, and deleting removes
 * the template before its attributes. The listing and default-template queries only see templates
 * with owner id 0 or owned by the last logged-in user from UserPreferences.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.TemplateAttrModel;
import com.ralbera.cardboo.database.model.TemplateModel;
import com.ralbera.cardboo.database.table.TemplateAttrTable;
import com.ralbera.cardboo.database.table.TemplateTable;
import com.ralbera.cardboo.http.api.card.GetOnlyTemplateAPI;
import com.ralbera.cardboo.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.util.ArrayList;
import java.util.List;

public class TemplateDBManager extends CardbookBaseDBManager
{
    /**
     * Shared instance created lazily by getInstance; it stays null until a call passes a non-null
     * context.
     */
    private static TemplateDBManager mInstance = null;
    private TemplateTable mTemplateTable = null;
    private TemplateAttrTable mTemplateAttrTable = null;
    private UserPreferences mUserPreferences = null;
    private GetOnlyTemplateAPI mGetOnlyTemplateAPI = null;
    
    public TemplateDBManager(Context context)
    {
        super(context);
        mTemplateTable = TemplateTable.getInstance();
        mTemplateAttrTable = TemplateAttrTable.getInstance();
        mUserPreferences = UserPreferences.getInstance(context);
        mGetOnlyTemplateAPI = GetOnlyTemplateAPI.getInstance(context); 
    }
    
    /**
     * Returns null if the first call passes a null context; later calls return the existing
     * instance whatever context they pass.
     */
    public static TemplateDBManager getInstance(Context context) {
		if (null == mInstance && null != context) {
			// The application context is stored rather than the caller's, so the long-lived
			// instance does not keep a shorter-lived context alive.
			mInstance = new TemplateDBManager(
					context.getApplicationContext());
		}
		return mInstance;
	}
    
    public List<TemplateModel> getAllTemplates()
    {
        // Two placeholders hold owner 0 and the last logged-in user's id; for user 42 the filter
        // becomes owner_user_id IN ('0','42').
        String selection = "owner_user_id IN ( ? , ? ) ";
        String[] selectionArgs = {"0",Integer.toString(mUserPreferences.GetLastLoginRealUserId())};
        // The list is built from what the handler returns, and each toModel call also queries the
        // attribute table for that template.
        List<TemplateModel> templateModelList = query(mTemplateTable, null, selection, selectionArgs, 
                new BaseDbManager.QueryHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T handle(Cursor cursor) {
                return (T)toModel(cursor);
            }
        });
        return templateModelList;
    }
    
    /**
     * Looks in the local table first; only when nothing is found does it ask GetOnlyTemplateAPI,
     * and a non-null answer is stored through addTemplate so the next call for the same id is
     * served locally. Returns null when neither source has the template.
     */
    public TemplateModel getTemplate(final int tempID)
    {
        String selection = "id = ?";
        String[] selectionArgs = {Integer.toString(tempID)};
        List<TemplateModel> templateModelList = query(mTemplateTable, null, selection, selectionArgs, 
                new BaseDbManager.QueryHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T handle(Cursor cursor) {
                return (T)toModel(cursor);
            }
        });
        TemplateModel tempModel = null;
        // If several rows share the id, the first one returned is used.
        if(null != templateModelList && templateModelList.size() > 0){
            tempModel = templateModelList.get(0);
        }else{
            if(null != mGetOnlyTemplateAPI){
                tempModel = mGetOnlyTemplateAPI.getTemplates(String.valueOf(tempID));
                if(null != tempModel){
                    addTemplate(tempModel);
                }
            }
        }
        return tempModel;
    }
    
    /**
     * Maps the current cursor row to a TemplateModel, then queries the attribute table by that
     * row's id to fill mAttrList.
     */
    private TemplateModel toModel(Cursor cursor) 
    {
        if (null == cursor) {
            return null;
        }
        TemplateModel tempModel = new TemplateModel();
        if (null == tempModel) {
            return null;
        }
        tempModel.mID = BaseDbHelper.getIntegerValue(cursor, "id");
        tempModel.mBackgroundURL = BaseDbHelper.getStringValue(cursor,
                "image_url");
        tempModel.mOwnerID = BaseDbHelper.getIntegerValue(cursor,"owner_user_id");
        tempModel.mType = BaseDbHelper.getIntegerValue(cursor, "type");
        tempModel.mVersion = BaseDbHelper.getIntegerValue(cursor,"version");
        int isVerticalValue = BaseDbHelper.getIntegerValue(cursor, "is_vertical");
        // Only a stored 1 means vertical; 0 or any other number gives false.
        if(1 == isVerticalValue){
            tempModel.mIsVertical = true;
        }else{
            tempModel.mIsVertical = false;
        }
        List<TemplateAttrModel> tempAttrModels = getTemplateAttrs(tempModel.mID);
        // With no attribute rows, mAttrList keeps whatever TemplateModel set it to rather than
        // being given an empty list.
        if(null != tempAttrModels && tempAttrModels.size() > 0){
            tempModel.mAttrList = new ArrayList<TemplateAttrModel>(tempAttrModels);
        }
        return tempModel;
    }
    
    /**
     * All attribute rows whose template_id matches; called from toModel once for each template
     * read.
     */
    private List<TemplateAttrModel> getTemplateAttrs(final int tempID)
    {
        String selection = "template_id = ?";
        String[] selectionArgs = {Integer.toString(tempID)};
        List<TemplateAttrModel> tempAttrModels = query(mTemplateAttrTable, null, selection, selectionArgs, 
                new BaseDbManager.QueryHandler() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> T handle(Cursor cursor) {
                return (T)toAttrModel(cursor);
            }
        });
        return tempAttrModels;
    }
    
    private TemplateAttrModel toAttrModel(Cursor cursor) 
    {
        if (null == cursor) {
            return null;
        }
        TemplateAttrModel attrModel = new TemplateAttrModel();
        if (null == attrModel) {
            return null;
        }
        attrModel.mID = BaseDbHelper.getIntegerValue(cursor, "id");
        attrModel.mXPos = BaseDbHelper.getIntegerValue(cursor,"x_pos");
        attrModel.mYPos = BaseDbHelper.getIntegerValue(cursor,"y_pos");
        attrModel.mColor = BaseDbHelper.getStringValue(cursor,"font_color");
        attrModel.mTemplateID = BaseDbHelper.getIntegerValue(cursor,"template_id");
        attrModel.mFontSize = BaseDbHelper.getIntegerValue(cursor,"font_size");
        attrModel.mFontType = BaseDbHelper.getIntegerValue(cursor,"font_type");
        attrModel.mName = BaseDbHelper.getStringValue(cursor, "name");
        attrModel.mWidth = BaseDbHelper.getIntegerValue(cursor, "width");
        attrModel.mHeight = BaseDbHelper.getIntegerValue(cursor, "height");
        return attrModel;
    }
    
    /**
     * Returns the template's row id, or -1 when the template is null or its insert fails, and in
     * that case no attributes are written. Attribute insert results are not checked, so the return
     * value reflects only the template row.
     */
    public long addTemplate(TemplateModel template)
    {
        long rowID = -1;
        if(null == template){
            return rowID;
        }
        rowID = insert(mTemplateTable, template);
        if(-1 == rowID){
            return rowID;
        }
        if(null != template.mAttrList && template.mAttrList.size() > 0){
            for(TemplateAttrModel temAttrModel : template.mAttrList){
                addTemplateAttr(temAttrModel);
            }
        }
        return rowID;
    }
    
    private long addTemplateAttr(TemplateAttrModel attrModel)
    {
        long rowID = -1;
        if(null == attrModel){
            return rowID;
        }
        rowID = insert(mTemplateAttrTable, attrModel);
        return rowID;
    }

    /**
     * Attributes are removed only after the template delete reports success, so an id with no
     * template row leaves attribute rows untouched; the result reflects only the template delete.
     */
    public boolean deleteTemplate(int tempID)
    {
        boolean result = false;
        String whereClause = "id = ?";
        String[] whereArgs = { Integer.toString(tempID) };
        result = delete(mTemplateTable, whereClause, whereArgs);
        if(result){
            deleteTemplateAttr(tempID);
        }
        return result;
    }
    
    private boolean deleteTemplateAttr(int tempID)
    {
        boolean result = false;
        String whereClause = "template_id = ?";
        String[] whereArgs = { Integer.toString(tempID) };
        result = delete(mTemplateAttrTable, whereClause, whereArgs);
        return result;
    }

    /**
     * templateModel must not be null, since mID is read before any check. After the template row
     * is written, its attributes are replaced: every row with template_id equal to mID is deleted
     * and mAttrList is inserted again. If no template row matched (rowNum 0), attributes are left
     * as they were; the return value is the count of template rows updated.
     */
    public int updateTemplate(TemplateModel templateModel)
    {
        int rowNum = 0;
        String whereClause = "id = ?";
        String[] whereArgs = { Integer.toString(templateModel.mID) };
        ContentValues initialValues = mTemplateTable.getInsertValue(templateModel);
        rowNum = update(mTemplateTable, initialValues, whereClause, whereArgs);
        if(rowNum > 0){
            deleteTemplateAttr(templateModel.mID);
            if(null != templateModel.mAttrList && templateModel.mAttrList.size() > 0){
                for(TemplateAttrModel attrModel : templateModel.mAttrList){
                    addTemplateAttr(attrModel);
                }
            }
        }
        return rowNum;
    }

    /**
     * Overwrites the attribute row whose id equals attrModel.mID with all of the model's values
     * and returns the number of rows changed.
     */
    private int updateTemplateAttr(TemplateAttrModel attrModel)
    {
        int rowNum = 0;
        String whereClause = "id = ?";
        String[] whereArgs = { Integer.toString(attrModel.mID) };
        ContentValues initialValues = mTemplateAttrTable.getInsertValue(attrModel);
        rowNum = update(mTemplateAttrTable, initialValues, whereClause, whereArgs);
        return rowNum;
    }

    
    /**
     * Applies a list of templates: a version of -1 deletes the template and its attributes,
     * otherwise an existing id is updated and an unknown one added. Null or empty lists do
     * nothing, and the method returns true whatever the individual writes return.
     */
    public boolean syncTemplats(List<TemplateModel> templateList) 
    {
        if(null != templateList && templateList.size() > 0){
            for(TemplateModel model : templateList){
                if(-1 == model.mVersion){
                    deleteTemplate(model.mID);
                }else{
                    if (isExist(model.mID)) {
                        updateTemplate(model);
                    }else{
                        addTemplate(model);
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Ids of 0 or below are reported absent without querying.
     */
    public boolean isExist(int templateId) {
		if (templateId <= 0) {
			return false;
		}
		String selection = "id = ?";
		String[] selectionArgs = { Integer.toString(templateId) };
		List<Boolean> resultList = query(mTemplateTable, null, selection,
				selectionArgs, new BaseDbManager.QueryHandler() {
					@SuppressWarnings("unchecked")
					@Override
					public <T> T handle(Cursor cursor) {
						// The handler yields true when the cursor has rows; an empty or null
						// result list is also treated as absent.
						if (null != cursor && cursor.getCount() > 0) {
							return (T) Boolean.valueOf(true);
						} else {
							return (T) Boolean.valueOf(false);
						}
					}
				});
		if (null == resultList || 0 == resultList.size()) {
			return false;
		}
		return (Boolean) resultList.get(0);
	}
    
    /**
     * Builds the SQL by hand: myCompanyTemplateIDs is appended as is after NOT IN, so it must
     * already be a SQL list such as (3,5), and the type filter is the fixed value 101. Matches are
     * joined as id-version pairs separated by |; templates 7 at version 2 and 9 at version 4 give
     * 7-2|9-4. Returns null when the query yields no list entries.
     */
    public String getPrivateTemplateIdAndVersion(String myCompanyTemplateIDs){
    	StringBuilder builder = null;
    	String result = null;
		builder = new StringBuilder();
		if (null != builder) {
			builder.append("SELECT M.* FROM ");
			builder.append(mTemplateTable.getTblName());
			builder.append(" M ");
			builder.append(" WHERE ");
			// When the exclusion list is null or empty, only the type filter remains and every
			// template of type 101 is selected.
			if(null != myCompanyTemplateIDs && myCompanyTemplateIDs.length() > 0){
				builder.append("id");
				builder.append(" NOT IN ");
				builder.append(myCompanyTemplateIDs);
				builder.append(" AND ");
			}
			builder.append("type");
			builder.append(" = ");
			builder.append(101);
			String sql = builder.toString();
			List<TemplateModel> resultList = rawQuery(sql, null,
					new BaseDbManager.QueryHandler() {
						@SuppressWarnings("unchecked")
						@Override
						public <T> T handle(Cursor cursor) {
							if (null != cursor && cursor.getCount() > 0) {
								return (T) toModel(cursor);
							}
							return null;
						}
					});
			StringBuilder tempIDAndVersionBuilder = new StringBuilder();
			if (null != tempIDAndVersionBuilder && null != resultList
					&& resultList.size() > 0) {
				for (TemplateModel model : resultList) {
					if (null != model) {
						tempIDAndVersionBuilder.append(model.mID);
						tempIDAndVersionBuilder.append("-");
						tempIDAndVersionBuilder.append(model.mVersion);
						tempIDAndVersionBuilder.append("|");
					}
				}
				// Drops the trailing | left by the loop, so 7-2|9-4| becomes 7-2|9-4.
				if (tempIDAndVersionBuilder.length() > 0) {
					tempIDAndVersionBuilder.deleteCharAt(tempIDAndVersionBuilder.length() - 1); 
				}
				result = tempIDAndVersionBuilder.toString();
			}
		}
		return result;
    }
    
	/**
	 * Picks the template with the lowest positive id whose owner is 0 or the last logged-in user;
	 * LIMIT 0 , 1 keeps only that first row. Without preferences the user id stays 0, giving IN
	 * (0,0), so only owner 0 templates qualify. Returns null when nothing matches.
	 */
	public TemplateModel getDefaultTemplateModel() {
		TemplateModel result = null;
		int userID = 0;
		if (null != mUserPreferences) {
			userID = mUserPreferences.GetLastLoginRealUserId();
		}
		StringBuffer tempBuilder = new StringBuffer();
		if (null != tempBuilder) {
			tempBuilder.append("SELECT * FROM ");
			tempBuilder.append(mTemplateTable.getTblName());
			tempBuilder.append(" WHERE ");
			tempBuilder.append("owner_user_id");
			tempBuilder.append(" IN (");
			tempBuilder.append("0,");
			tempBuilder.append(userID).append(")");
			tempBuilder.append(" AND ");
			tempBuilder.append("id");
			tempBuilder.append(" >0 ");
			tempBuilder.append(" ORDER BY ");
			tempBuilder.append("id");
			tempBuilder.append(" ASC");
			tempBuilder.append(" LIMIT ");
			int offset = 0;
			tempBuilder.append(offset);
			tempBuilder.append(" , ");
			int size = 1;
			tempBuilder.append(size);
			String sql = tempBuilder.toString();
			List<TemplateModel> resultList = rawQuery(sql, null,
					new BaseDbManager.QueryHandler() {
						@SuppressWarnings("unchecked")
						@Override
						public <T> T handle(Cursor cursor) {
							return (T) toModel(cursor);
						}
					});

			if (null != resultList && resultList.size() > 0) {
				result = resultList.get(0);
			}
		}
		return result;
	}
}

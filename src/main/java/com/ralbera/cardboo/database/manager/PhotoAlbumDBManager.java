/*
 * Keeps photo album rows in the PhotoAlbumTable, matched by id and grouped by a customer card id
 * plus a customer type. Writes use the inherited execSQL, update and delete helpers, and reads use
 * query with a handler that passes each cursor to toModel, which copies five columns into a
 * PhotoAlbumModel. addPhotoAlbum checks isExist first, so a repeated id overwrites the stored row
 * instead of adding a second one.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.PhotoAlbumModel;
import com.ralbera.cardboo.database.table.PhotoAlbumTable;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.util.List;

public class PhotoAlbumDBManager extends CardbookBaseDBManager {
    /**
     * Single instance, created on the first getInstance call with a non-null context and holding
     * the application context; null until then.
     */
    private static PhotoAlbumDBManager mInstance = null;

    private  PhotoAlbumTable mPhotoAlbumTable = null;

    public PhotoAlbumDBManager(Context context) {
        super(context);
        mPhotoAlbumTable = PhotoAlbumTable.getInstance();
    }

    public static PhotoAlbumDBManager getInstance(Context context) {
        if (null == mInstance && null != context) {
            mInstance = new PhotoAlbumDBManager(context.getApplicationContext());
        }
        return mInstance;
    }

    /* 增加相册时，需要判断是否已存在，是则更新，否则增加*/
    public void addPhotoAlbum(PhotoAlbumModel photoAlbumModel) {
        if( isExist(photoAlbumModel) ){
            updatePhotoAlbum( photoAlbumModel );
        }else{
            // The insert statement comes from the table's generateSQL for the model, not from
            // ContentValues as in the update path.
            execSQL( mPhotoAlbumTable.generateSQL( photoAlbumModel) );
        }
    }

    /**
     * True only when a row with the model's id exists; a null model gives false without a query,
     * and the handler's first result is the answer.
     */
    public boolean isExist(PhotoAlbumModel photoAlbumModel) {
        if( photoAlbumModel == null ){
            return false;
        }

        String whereClause = "id = ?";
        String[] whereArgs = {Integer.toString(photoAlbumModel.mID)};
        List<Boolean> isExistLst = query(mPhotoAlbumTable, null, whereClause, whereArgs, new BaseDbManager.QueryHandler() {
            @Override
            public <T> T handle(Cursor cursor) {
                return (cursor == null || cursor.getCount() <= 0) ? (T) Boolean.valueOf(false) : (T) Boolean.valueOf(true);
            }
        });

        return (isExistLst == null || isExistLst.size() <= 0) ? false : isExistLst.get(0);
    }

    /**
     * Overwrites the row with the same id using the table's insert values and returns the count
     * update reports.
     */
    public int updatePhotoAlbum( PhotoAlbumModel photoAlbumModel ){
        String whereClause = "id = ?";

        String[] whereArgs = {Integer.toString(photoAlbumModel.mID)};
        ContentValues values = mPhotoAlbumTable.getInsertValue(photoAlbumModel);
        int row = update(mPhotoAlbumTable, values, whereClause, whereArgs);
        return row;
    }

    public void deletePhotoAlbum( PhotoAlbumModel photoAlbumModel ){
        String whereClause = "id = ?";

        String[] whereArgs = {Integer.toString(photoAlbumModel.mID)};
        delete(mPhotoAlbumTable, whereClause, whereArgs);
    }

    /**
     * Removes every album row for one customer card of the given type, for example all photos of a
     * visit plan when customerType is PhotoAlbumModel.KHH_TYPE_VISIT_PALN.
     */
    public void deletePhotoAlbum( int customerID, String customerType ){
        String whereClause = "customer_card_id = ? AND customer_type = ? ";

        String[] whereArgs = {Integer.toString(customerID), customerType};
        delete(mPhotoAlbumTable, whereClause, whereArgs);
    }

    /**
     * Reads all album rows tied to one visit plan id; returns null rather than an empty list when
     * there are none.
     */
    public List<PhotoAlbumModel> getVisitPlanPhotoAlbumList( int visitPlanID ){
        String whereClause = "customer_card_id = ? AND customer_type = ? ";

        String[] whereArgs = {Integer.toString(visitPlanID), PhotoAlbumModel.KHH_TYPE_VISIT_PALN };
        List<PhotoAlbumModel> photoList = query(mPhotoAlbumTable, null, whereClause, whereArgs, new BaseDbManager.QueryHandler() {
            @Override
            public <T> T handle(Cursor cursor) {
                return (T) toModel(cursor);
            }
        });

        return (photoList == null || photoList.size() <= 0) ? null : photoList;
    }

    protected PhotoAlbumModel toModel(Cursor cursor) {
        if (null == cursor) {
            return null;
        }

        PhotoAlbumModel model = new PhotoAlbumModel();
        if (null == model) {
            return null;
        }

        toModel(cursor, model);
        return model;
    }

    /**
     * Fills the model only when both arguments are non-null; columns are read by name, so the
     * cursor must include id, file_name, file_url, customer_type and customer_card_id.
     */
    protected void toModel(Cursor cursor, PhotoAlbumModel model) {
        if (null != cursor && null != model) {
            model.mID = BaseDbHelper.getIntegerValue(cursor, "id");
            model.mFileName = BaseDbHelper.getStringValue(cursor, "file_name");
            model.mFileUrl = BaseDbHelper.getStringValue(cursor, "file_url");
            model.mCutomerType = BaseDbHelper.getStringValue( cursor, "customer_type" );
            model.mCustomerCardId = BaseDbHelper.getIntegerValue( cursor, "customer_card_id" );
        }
    }

}

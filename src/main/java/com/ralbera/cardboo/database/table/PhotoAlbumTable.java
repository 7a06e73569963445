/*
 * Defines the SQLite photo_album table, whose rows are keyed by id and record a file name, a file
 * URL, a customer type, a customer card id and a version. PhotoAlbumModel objects are turned into
 * a ContentValues map keyed by column name, or into a positional INSERT whose values must follow
 * the column order of getCreateTblSql. A single instance is handed out by getInstance. The
 * protected constructor and the name-taking schema builder let a subclass reuse the same layout
 * under another table name.
 */
package com.ralbera.cardboo.database.table;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.Log;

import com.ralbera.cardboo.database.model.PhotoAlbumModel;
import com.ralbera.middleware.sqlite.BaseTbl;

/**
 * 图片表
 */
public class PhotoAlbumTable extends BaseTbl {
    public static final String TBL_NAME = "photo_album"; // 表名
    public static final String KEY_ID = "id";
    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_FILE_URL = "file_url";
    public static final String KEY_CUSTOMER_TYPE = "customer_type";
    public static final String KEY_CUSTOMER_CARD_ID = "customer_card_id";
    public static final String KEY_VERSION = "version";

    /** 实例 */
    private static PhotoAlbumTable mInstance = null;

    /**
     * Description: 获取实例
     * 
     * @return PhotoAlbumTable对象
     */
    public static PhotoAlbumTable getInstance() {
        // The instance is created lazily on the first call; later calls return that same object.
        if (null == mInstance) {
            mInstance = new PhotoAlbumTable();
        }

        return mInstance;
    }

    /**
     * 构造函数
     */
    protected PhotoAlbumTable() {
        super();
    }

    /**
     * 获取创建表SQL语句
     * 
     * @see com.ralbera.middleware.sqlite.BaseTbl#getCreateTblSql()
     */
    @Override
    public String getCreateTblSql() {
        // Delegates with the fixed table name; the overload builds the column list for any name
        // passed in.
        return getCreateTblSql(TBL_NAME);
    }

    /**
     * 获取指定表名的创建表SQL语句
     * 
     * @param tblName 表名
     */
    protected String getCreateTblSql(String tblName) {
        // The column order here (id, file_name, file_url, customer_type, customer_card_id,
        // version) is the order generateSQL writes its values in.
        StringBuilder strBuilder = new StringBuilder();
        if (null != strBuilder) {
            strBuilder.append("CREATE TABLE IF NOT EXISTS ");
            strBuilder.append(tblName);
            strBuilder.append(" (");
            strBuilder.append(KEY_ID);
            // INTEGER PRIMARY KEY makes id the rowid alias, so inserting an id already present
            // fails with a constraint error.
            strBuilder.append(" INTEGER PRIMARY KEY ");

            strBuilder.append(", ");
            strBuilder.append(KEY_FILE_NAME);
            strBuilder.append(" TEXT");

            strBuilder.append(", ");
            strBuilder.append(KEY_FILE_URL);
            strBuilder.append(" TEXT");

            strBuilder.append(", ");
            strBuilder.append(KEY_CUSTOMER_TYPE);
            strBuilder.append(" TEXT");

            strBuilder.append(", ");
            strBuilder.append(KEY_CUSTOMER_CARD_ID);
            strBuilder.append(" INTEGER");

            strBuilder.append(", ");
            strBuilder.append(KEY_VERSION);
            strBuilder.append(" INTEGER");

            strBuilder.append(" )");
        }

        return strBuilder.toString();
    }

    /**
     * 获取插入数据
     * 
     * @param arg0 图片模型
     * @see com.ralbera.middleware.sqlite.BaseTbl#getInsertValue(Object)
     */
    @Override
    public <T> ContentValues getInsertValue(T arg0) {
        ContentValues initValues = null;
        // A null model gives null rather than an empty map.
        if (null == arg0) {
            return initValues;
        }

        // The cast is outside the try, so a model of another type throws ClassCastException to the
        // caller instead of producing null.
        PhotoAlbumModel appraiseModel = (PhotoAlbumModel) arg0;
        try {
            initValues = new ContentValues();
            if (null == initValues) {
                return null;
            }
            // Any exception while filling the map is caught below and turned into a null result.
            initValues.put(KEY_ID, appraiseModel.mID);
            initValues.put(KEY_FILE_NAME, appraiseModel.mFileName);
            initValues.put(KEY_FILE_URL, appraiseModel.mFileUrl);
            initValues.put(KEY_CUSTOMER_TYPE, appraiseModel.mCutomerType);
            initValues.put(KEY_CUSTOMER_CARD_ID, appraiseModel.mCustomerCardId);
            initValues.put(KEY_VERSION, appraiseModel.mVersion);
        } catch (Exception e) {
            Log.e("Cardbook Project", "CompanyTbl.java,getInsertValue(),exception occure:" + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }

        return initValues;
    }

    /**
     * 获取当前数据库的表名称
     * 
     * @see com.ralbera.middleware.sqlite.BaseTbl#getTblName()
     */
    @Override
    public String getTblName() {
        return TBL_NAME;
    }

    /**
     * 构造插入数据SQL语句
     * 
     * @param arg0 图片信息
     * @see com.ralbera.middleware.sqlite.BaseTbl#generateSQL(Object)
     */
    @Override
    public <T> String generateSQL(T arg0) {
        String sql = null;
        if (null == arg0) {
            return sql;
        }

        PhotoAlbumModel photoAlbum = (PhotoAlbumModel) arg0;
        // Text fields pass through dealNullValue and then sqlEscapeString, while numbers are
        // written bare. Example: id 9, card id 4, version 1, and text reaching sqlEscapeString as
        // a.jpg, u, t gives " INSERT INTO photo_album VALUES( 9 , 'a.jpg' , 'u' , 't' , 4 , 1 );".
        sql = " INSERT INTO " + getTblName() + " VALUES" + "( " 
                + photoAlbum.mID + " , " 
                + DatabaseUtils.sqlEscapeString(dealNullValue(photoAlbum.mFileName)) + " , " 
                + DatabaseUtils.sqlEscapeString(dealNullValue(photoAlbum.mFileUrl)) + " , " 
                + DatabaseUtils.sqlEscapeString(dealNullValue(photoAlbum.mCutomerType)) + " , " 
                + photoAlbum.mCustomerCardId + " , " 
                + photoAlbum.mVersion + " );";

        return sql;
    }

}

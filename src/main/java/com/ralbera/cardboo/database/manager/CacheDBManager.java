/*
 * Keeps a table that maps a URL to a local file path and keeps those files in step with the rows.
 * addCache inserts a row, or, when the URL is already stored, rewrites only its path. deleteCache
 * removes the file on external storage before removing the row. getCacheCount and deleteTopCache
 * let callers measure the table and evict the row with the smallest id, file included. All access
 * goes through the inherited query, rawQuery, update and delete helpers, guarded by the inherited
 * mDbHelper and the table singleton.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.CacheModel;
import com.ralbera.cardboo.database.table.CacheTable;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.util.FileUtil;

import java.util.List;

public class CacheDBManager extends CardbookBaseDBManager
{
	private static CacheDBManager mInstance = null;
	private CacheTable mTable = null;
	
	/**
	 * Column alias given to COUNT(*) so the result can be read by name; the query becomes "SELECT
	 * COUNT(*) count FROM " plus the table name.
	 */
	private final String KHH_COUNT = "count";
	
	private CacheDBManager(Context context)
	{
		super(context);
		mTable = CacheTable.getInstance();
	}
	
	/**
	 * Created once, on the first call with a non-null context; contexts passed later are ignored.
	 */
	public static CacheDBManager getInstance(Context context)
	{
		if (mInstance == null && context != null)
		{
			mInstance = new CacheDBManager(context);
		}
		
		return mInstance;
	}

	/**
	 * Looks up the row whose url column equals sURL, turns each cursor row into a CacheModel
	 * through toModel, and returns the first. A null URL, helper or table gives null.
	 */
	public CacheModel getCache(final String sURL)
	{
		CacheModel cacheModel = null;
		
		if ( (mDbHelper != null)
				&& (sURL != null)
				&& (mTable != null) )
		{
			String selection = "url = ?";
			String[] selectionArgs = new String[]{sURL};
			List<CacheModel> cacheList = 
					query(
							mTable, 
							null, 
							selection, 
							selectionArgs, 
							new QueryHandler() 
							{
								public <T> T handle(Cursor cursor)
								{
								    return (T)toModel(cursor);
								}
							});
			
			if (cacheList != null)
			{
				cacheModel = cacheList.get(0);
			}
		}
		
		return cacheModel;
	}
	
	/**
	 * Copies only the url and path columns; no other column of the row is read.
	 */
	private CacheModel toModel(Cursor cursor)
	{
		if (cursor == null)
		{
		    return null;
		}
		    
		CacheModel model = new CacheModel();
		if (model == null)
		{
		    return null;
		}
		      
		model.mUrl = BaseDbHelper.getStringValue(cursor, "url"); 
		model.mPath = BaseDbHelper.getStringValue(cursor, "path");

		return model;
	}
	
	/**
	 * Rewrites only the path column of rows matching model.mUrl. It returns true once the update
	 * is issued, without checking how many rows changed. It returns false when the model, its URL,
	 * the helper or the table is null.
	 */
	public boolean updateCache(CacheModel model)
	{
		boolean bResult = false;
		
		if ( (mDbHelper != null)
				&& (model != null)
				&& (model.mUrl != null)
				&& (mTable != null) )
		{
			ContentValues values = new ContentValues();
			if (values != null)
			{
				values.put("path", model.mPath);
				
				String whereClause = "url = ?";
				String[] whereArgs = new String[]{model.mUrl};
				
				update(mTable, values, whereClause, whereArgs);
				
				bResult = true;				
			}
		}
		
		return bResult;
	}
	
	/**
	 * Reads the row first because the file path is stored only there, and deletes the file before
	 * the row while the path is still known. Returns true whenever the inputs are usable, even if
	 * no row matched.
	 */
	public boolean deleteCache(String sURL)
	{
		boolean bResult = true;
		
		if ( (mDbHelper != null)
				&& (sURL != null)
				&& (mTable != null) )
		{
			CacheModel cacheModel = getCache(sURL);
			
			if ( (cacheModel != null)
					&& (cacheModel.mPath != null) )
			{
				FileUtil.deleteFileExternal(cacheModel.mPath);
			}
			
			String whereClause = "url = ?";
			String[] whereArgs = new String[]{sURL};
			
			delete(mTable, whereClause, whereArgs);
		}
		else
		{
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * Used by deleteTopCache with a model already read from the table. The file is removed
	 * whenever a path is set, but the row delete is skipped for a blank URL; for example, "  "
	 * trims to length 0.
	 */
	private boolean deleteCache(CacheModel model)
	{
		boolean bResult = true;
		
		if ( (mDbHelper != null)
				&& (model != null)
				&& (mTable != null) )
		{
			if (model.mPath != null)
			{
				FileUtil.deleteFileExternal(model.mPath);
			}
			
			if ( (model.mUrl != null)
					&& (model.mUrl.trim().length() > 0) )
			{
				String whereClause = "url = ?";
				String[] whereArgs = new String[]{model.mUrl};
				
				delete(mTable, whereClause, whereArgs);
			}
		}
		else
		{
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * Acts as an upsert keyed on URL: an existing row only has its path replaced through
	 * updateCache, and otherwise the table builds the insert values from the model. Returns false
	 * when the model, helper or table is null or the table yields no values.
	 */
	public boolean addCache(CacheModel model)
	{
		boolean bResult = false;
		
		if ( (mDbHelper != null)
				&& (model != null)
				&& (mTable != null) )
		{
			
			CacheModel pModel = getCache(model.mUrl);
			if (pModel != null)
			{
				bResult = updateCache(model);
			}
			else
			{
				ContentValues values = mTable.getInsertValue(model);
				if (values != null)
				{
					insert(mTable, values);
					
					bResult = true;	
				}
			}
		}
		
		return bResult;
	}

	public int getCacheCount()
	{
		int nCount = 0;
		
		if (mTable != null)
		{
			StringBuilder builderSql = new StringBuilder();
			if (builderSql != null)
			{
				builderSql.append("SELECT COUNT(*) ");
				builderSql.append(KHH_COUNT);
				builderSql.append(" FROM ");
				builderSql.append(mTable.getTblName());
				
				String sql = builderSql.toString();
				
				List<Integer> list = 
						rawQuery(sql, null, 
							new QueryHandler() 
							{
								public <T> T handle(Cursor cursor)
								{
									if (cursor == null)
									{
									    return (T)new Integer(0);
									}
									else
									{
										return (T)new Integer(BaseDbHelper.getIntegerValue(cursor, KHH_COUNT));
									}
								}
							});
				// nCount stays 0 when the query returns no list or an empty one.
				if (list != null && list.size() > 0)
				{
					nCount = list.get(0);
				}
			}
		}
		
		return nCount;
	}

	/**
	 * Reads one row with ORDER BY id LIMIT 1, which is the row with the smallest id, and removes
	 * it along with its file through the private deleteCache overload.
	 */
	public void deleteTopCache()
	{
		if (mTable != null)
		{
			StringBuilder builderSql = new StringBuilder();
			if (builderSql != null)
			{
				builderSql.append("SELECT * ");
				builderSql.append(" FROM ");
				builderSql.append(mTable.getTblName());
				builderSql.append(" ORDER BY ");
				builderSql.append("id");
				builderSql.append(" LIMIT 1");
				
				String sql = builderSql.toString();
				
				List<CacheModel> list = 
						rawQuery(sql, null, 
							new QueryHandler() 
							{
								public <T> T handle(Cursor cursor)
								{
									if (cursor == null)
									{
									    return null;
									}
									else
									{
									    return (T)toModel(cursor);
									}
								}
							});
				if (list != null)
				{
					deleteCache(list.get(0));
				}
			}
		}
		
	}
}

/*
 * Stores company rows keyed by the id column. addCompany checks isExist and then either updates
 * the row from ContentValues or runs the raw insert SQL that the table builds. getCompanyLogoUrl
 * reads one company's logo_url. Ids of zero or below are treated as not stored.
 */
package com.ralbera.cardboo.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralbera.cardboo.database.model.CompanyModel;
import com.ralbera.cardboo.database.table.CompanyTable;
import com.ralbera.middleware.sqlite.BaseDbHelper;

import java.util.List;

public class CompanyDBManager extends CardbookBaseDBManager 
{
	private static CompanyDBManager mInstance = null;
	
	private CompanyTable mTable = null;
	
	private CompanyDBManager(Context context)
	{
		super(context);
		mTable = CompanyTable.getInstance();
	}
	
	public static CompanyDBManager getInstance(Context context)
	{
		if (mInstance == null && context != null)
		{
			mInstance = new CompanyDBManager(context);
		}
		
		return mInstance;
	}
	
	/**
	 * Returns false only when the model or table is null; otherwise it returns true whether the
	 * row was updated or inserted. A model with id 0 fails isExist and always takes the insert
	 * path.
	 */
	public boolean addCompany(CompanyModel modImage)
	{
		boolean bResult = true;
		
		if ( modImage == null
				|| mTable == null )
		{
			bResult = false;
		}
		else
		{
			if(isExist(modImage.mCompanyID))
			{
				updateCompany(modImage);
			}else
			{
				String sql = mTable.generateSQL(modImage);
				execSQL(sql);
			}
		}
		
		return bResult;
	}
	
	/**
	 * Overwrites, in the row with the model's id, every column the table puts into its insert
	 * values.
	 */
	public void updateCompany(CompanyModel modImage)
	{
		if (modImage != null)
		{
			String whereClause = "id = ? ";
			String[] whereArgs = new String[]{String.valueOf(modImage.mCompanyID)};
			ContentValues values = mTable.getInsertValue(modImage);
			
			update(mTable, values, whereClause, whereArgs);
		}
	}
	
	/**
	 * An id of 0 or below returns false without querying. The handler reports whether the cursor
	 * holds any row, and the first element of the result list decides the answer.
	 */
	private boolean isExist(long nCompanyID)
	{
		boolean bResult = false;
		
		if(nCompanyID <= 0)
		{
			return bResult;
		}
		
		String selection = "id = ?";
		String[] selectionArgs = new String[]{String.valueOf(nCompanyID)};
		List<Boolean> list = query(mTable, null, selection, selectionArgs,
				new QueryHandler()
		{
			public <T> T handle(Cursor cursor)
			{
				boolean bResult = false;
				
				if ( cursor != null
						&& cursor.getCount() > 0) 
				{
					bResult = true;
				}
				
				return (T)Boolean.valueOf(bResult);
			}
		});
		
		if(list != null && list.size() > 0)
		{
			bResult = list.get(0);
		}
		
		return bResult;
	}

	/**
	 * Returns null for an id of 0 or below, or when no row matches; otherwise it returns the
	 * logo_url of the first result.
	 */
	public String getCompanyLogoUrl(long nCompanyID)
	{
		String sUrl = null;
		
		if(nCompanyID <= 0)
		{
			return sUrl;
		}
		
		String selection = "id = ?";
		String[] selectionArgs = new String[]{String.valueOf(nCompanyID)};
		List<String> pUrlList = query(mTable, null, selection, selectionArgs,
				new QueryHandler()
		{
			public <T> T handle(Cursor cursor)
			{
				String sUrl = null;
				
				if ( cursor != null
						&& cursor.getCount() > 0) 
				{
					sUrl = BaseDbHelper.getStringValue(cursor, "logo_url");
				}
				
				return (T)sUrl;
			}
		});
		
		if(pUrlList != null && pUrlList.size() > 0)
		{
			sUrl = pUrlList.get(0);
		}
		
		return sUrl;
	}
}

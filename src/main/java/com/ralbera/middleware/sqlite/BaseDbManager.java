/*
 * Wraps the helper's database with query, insert, update, delete and transaction calls on BaseTbl
 * tables. A query opens a cursor and hands every row to a QueryHandler that builds one result. The
 * results are copied into a list, and the cursor is closed before the method returns. Every call
 * first checks mDbHelper, which the constructor fills from the subclass's getDbHelper.
 */
package com.ralbera.middleware.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the tables of the database that getDbHelper() opens. Without a helper every
 * operation does nothing and returns null, -1, 0 or false. A statement that SQLite rejects is
 * logged and answered the same way.
 */
public abstract class BaseDbManager
{
	/**
	 * Turns the current row of a cursor into one result of a query.
	 */
	public interface QueryHandler
	{
		<T> T handle(Cursor cursor);
	}

	protected Context mContext = null;
	protected BaseDbHelper mDbHelper = null;

	public BaseDbManager(Context context)
	{
		mContext = context;
		// getDbHelper runs inside this constructor, before the subclass's own field initializers
		// and constructor body. It can therefore rely only on mContext and on static state.
		mDbHelper = getDbHelper();
	}

	/**
	 * Called from the constructor, once mContext is set.
	 */
	protected abstract BaseDbHelper getDbHelper();

	public <T> List<T> query(BaseTbl table, String[] columns, String selection, String[] selectionArgs,
			QueryHandler handler)
	{
		return query(table, columns, selection, selectionArgs, null, null, null, handler);
	}

	public <T> List<T> query(BaseTbl table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, QueryHandler handler)
	{
		return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, null, handler);
	}

	public <T> List<T> query(BaseTbl table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit, QueryHandler handler)
	{
		return query(false, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, handler);
	}

	/**
	 * The handler is called once for each row; the results come back in row order. null when
	 * there are no rows.
	 */
	public <T> List<T> query(boolean distinct, BaseTbl table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit,
			QueryHandler handler)
	{
		if (null == mDbHelper)
		{
			return null;
		}

		Cursor cursor = null;
		try
		{
			// table must not be null, because getTblName is called on it before any check. SQL
			// errors come up as SQLException and become null below.
			cursor = mDbHelper.getReadableDatabase().query(distinct, table.getTblName(), columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);
			return toList(cursor, handler);
		}
		catch (SQLException exception)
		{
			Log.e("BaseDbManager", "query(), " + exception.getLocalizedMessage());
			return null;
		}
		finally
		{
			// The cursor is closed here, after toList has copied every row. A handler must copy
			// what it needs and never keep the cursor.
			if (null != cursor)
			{
				cursor.close();
			}
		}
	}

	/**
	 * As query, for a whole SELECT statement.
	 */
	public <T> List<T> rawQuery(String sql, String[] selectionArgs, QueryHandler handler)
	{
		if (null == mDbHelper)
		{
			return null;
		}

		Cursor cursor = null;
		try
		{
			cursor = mDbHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
			return toList(cursor, handler);
		}
		catch (SQLException exception)
		{
			Log.e("BaseDbManager", "rawQuery(), " + exception.getLocalizedMessage());
			return null;
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> toList(Cursor cursor, QueryHandler handler)
	{
		List<T> list = null;
		// moveToFirst is false for an empty result, so no rows gives null rather than an empty
		// list.
		if (null != cursor && cursor.moveToFirst())
		{
			list = new ArrayList<T>();
			do
			{
				// The handler gets the cursor already positioned on the row and must not move it,
				// because the loop advances it with moveToNext.
				list.add((T) handler.handle(cursor));
			}
			while (cursor.moveToNext());
		}
		return list;
	}

	public void execSQL(String sql)
	{
		// A null statement is ignored. Errors are only logged, so the caller cannot tell whether
		// the statement ran.
		if (null == mDbHelper || null == sql)
		{
			return;
		}

		try
		{
			mDbHelper.getWritableDatabase().execSQL(sql);
		}
		catch (SQLException exception)
		{
			Log.e("BaseDbManager", "execSQL(), " + exception.getLocalizedMessage());
		}
	}

	/**
	 * The row id of the new row, or -1.
	 */
	public long insert(BaseTbl table, ContentValues values)
	{
		if (null == mDbHelper || null == values)
		{
			return -1;
		}

		// Not wrapped in a try: SQLiteDatabase.insert reports a failed insert by returning -1
		// rather than throwing.
		return mDbHelper.getWritableDatabase().insert(table.getTblName(), null, values);
	}

	/**
	 * Inserts the row that the table makes of the model.
	 */
	public <T> long insert(BaseTbl table, T value)
	{
		// If the table gives null values for the model, the ContentValues overload returns -1
		// without touching the database.
		return insert(table, table.getInsertValue(value));
	}

	/**
	 * The number of rows changed, or -1.
	 */
	public int update(BaseTbl table, ContentValues values, String whereClause, String[] whereArgs)
	{
		if (null == mDbHelper || null == values)
		{
			return -1;
		}

		try
		{
			return mDbHelper.getWritableDatabase().update(table.getTblName(), values, whereClause, whereArgs);
		}
		catch (SQLException exception)
		{
			Log.e("BaseDbManager", "update(), " + exception.getLocalizedMessage());
			return -1;
		}
	}

	/**
	 * true when at least one row was deleted.
	 */
	public boolean delete(BaseTbl table, String whereClause, String[] whereArgs)
	{
		if (null == mDbHelper)
		{
			return false;
		}

		try
		{
			// A where clause that matches no rows also gives false, the same as a failure.
			return 0 < mDbHelper.getWritableDatabase().delete(table.getTblName(), whereClause, whereArgs);
		}
		catch (SQLException exception)
		{
			Log.e("BaseDbManager", "delete(), " + exception.getLocalizedMessage());
			return false;
		}
	}

	/**
	 * Transactions are those of the shared database, so they also take in what other managers on
	 * the same helper write on this thread until endTransaction.
	 */
	public void beginTransaction()
	{
		// Every beginTransaction must be followed by endTransaction on the same thread. Calling
		// setTransactionSuccessful in between decides whether the writes are committed or rolled
		// back.
		if (null != mDbHelper)
		{
			mDbHelper.getWritableDatabase().beginTransaction();
		}
	}

	public void setTransactionSuccessful()
	{
		if (null != mDbHelper)
		{
			mDbHelper.getWritableDatabase().setTransactionSuccessful();
		}
	}

	public void endTransaction()
	{
		if (null != mDbHelper)
		{
			mDbHelper.getWritableDatabase().endTransaction();
		}
	}
}

/*
 * Base for the SQLiteOpenHelper that owns the database file: subclasses create tables in onCreate
 * and drop them in deleteDb. On every upgrade all data is thrown away and the schema is rebuilt,
 * so rows are never migrated. The static cursor readers give -1 or null for a missing column
 * instead of throwing.
 */
package com.ralbera.middleware.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database and builds its tables. An upgrade drops every table through deleteDb and
 * builds them again through onCreate. The static getters read one column of a cursor's current
 * row by name.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper
{
	public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * Drops every table of the database.
	 */
	public abstract void deleteDb(SQLiteDatabase db);

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		deleteDb(db);
		onCreate(db);
	}

	/**
	 * -1 when the cursor is null or has no such column.
	 */
	public static int getIntegerValue(Cursor cursor, String column)
	{
		// getColumnIndex gives -1 for an unknown column, which takes the same path as a null
		// cursor. A stored value of -1 therefore reads the same as a missing column.
		int index = (null == cursor) ? -1 : cursor.getColumnIndex(column);
		return (index < 0) ? -1 : cursor.getInt(index);
	}

	/**
	 * -1 when the cursor is null or has no such column.
	 */
	public static long getLongValue(Cursor cursor, String column)
	{
		int index = (null == cursor) ? -1 : cursor.getColumnIndex(column);
		return (index < 0) ? -1 : cursor.getLong(index);
	}

	/**
	 * null when the cursor is null or has no such column.
	 */
	public static String getStringValue(Cursor cursor, String column)
	{
		int index = (null == cursor) ? -1 : cursor.getColumnIndex(column);
		return (index < 0) ? null : cursor.getString(index);
	}
}

/*
 * BaseDbManager calls getTblName on every query and write and getInsertValue on model inserts, so
 * the subclass alone decides how a model maps to columns.
 */
package com.ralbera.middleware.sqlite;

import android.content.ContentValues;

/**
 * One table of a database: its name, its CREATE statement, and how a model object becomes a row,
 * either as ContentValues or as a complete INSERT statement.
 */
public abstract class BaseTbl
{
	public abstract String getTblName();

	public abstract String getCreateTblSql();

	/**
	 * The row values for a model object, or null when there are none.
	 */
	public abstract <T> ContentValues getInsertValue(T value);

	/**
	 * A complete INSERT statement for a model object, or null when there is none.
	 */
	public abstract <T> String generateSQL(T value);

	/**
	 * A null text becomes the empty string, so it can be written between quotes in a statement.
	 */
	protected String dealNullValue(String value)
	{
		// In a statement built as "'" + dealNullValue(name) + "'", a null name gives '' rather
		// than 'null'.
		return (null == value) ? "" : value;
	}
}

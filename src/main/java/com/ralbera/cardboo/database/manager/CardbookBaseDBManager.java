/*
 * Base class for the app's table managers that points each one at the shared CardbookDBHelper
 * singleton, so they all work on the same database.
 */
package com.ralbera.cardboo.database.manager;

import android.content.Context;

import com.ralbera.cardboo.database.CardbookDBHelper;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

public abstract class CardbookBaseDBManager extends BaseDbManager
{
	public CardbookBaseDBManager(Context context)
	{
		super(context);
	}

	/**
	 * Returns null when no context is held; otherwise every manager gets the same helper object.
	 */
	@Override
	protected BaseDbHelper getDbHelper()
	{
		return mContext == null ? null : CardbookDBHelper.getInstance(mContext);
	}
}

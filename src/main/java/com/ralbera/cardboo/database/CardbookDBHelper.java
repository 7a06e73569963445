/*
 * Owns the single SQLite helper for the "cardboo" database at schema version 3 and knows every
 * table singleton in the schema. onCreate runs each table's own create statement and then clears
 * the image directory on external storage. deleteDb drops the same tables by name, in the same
 * order from CacheTable to VisitRemindTable. A new table must be added to both methods to be
 * created and dropped. Managers reach this object through getInstance, so they all share one
 * helper.
 */
package com.ralbera.cardboo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralbera.cardboo.database.table.CacheTable;
import com.ralbera.cardboo.database.table.CardGroupTable;
import com.ralbera.cardboo.database.table.CardSlideTable;
import com.ralbera.cardboo.database.table.CardTable;
import com.ralbera.cardboo.database.table.CompanyTable;
import com.ralbera.cardboo.database.table.ContactCardTable;
import com.ralbera.cardboo.database.table.CustomerAppraiseTable;
import com.ralbera.cardboo.database.table.GroupTable;
import com.ralbera.cardboo.database.table.MessageTable;
import com.ralbera.cardboo.database.table.MyCardTable;
import com.ralbera.cardboo.database.table.PhotoAlbumTable;
import com.ralbera.cardboo.database.table.SelfBuiltCardTable;
import com.ralbera.cardboo.database.table.TemplateAttrTable;
import com.ralbera.cardboo.database.table.TemplateTable;
import com.ralbera.cardboo.database.table.TimeStampTable;
import com.ralbera.cardboo.database.table.UserTable;
import com.ralbera.cardboo.database.table.VisitPlanTable;
import com.ralbera.cardboo.database.table.VisitRemindTable;
import com.ralbera.cardboo.util.ExternalStorageUtil;
import com.ralbera.middleware.sqlite.BaseDbHelper;

public class CardbookDBHelper extends BaseDbHelper
{
	/**
	 * Set lazily by getInstance and never reset in this class; it is the only instance built with
	 * the fixed name and version.
	 */
	private static CardbookDBHelper mInstance = null;
	
	private static final String KHH_CARDBOO_DB_NAME = "cardboo";
	/**
	 * Raise this when any table's create SQL changes; the value reaches BaseDbHelper through the
	 * private constructor.
	 */
	private static final int KHH_CARDBOO_DB_VERSION = 3; // 数据库版本号
	
	/**
	 * Builds the helper on the first call that has a non-null context. Later calls return the same
	 * object whatever context they pass. A first call with null returns null and creates nothing.
	 * The application context is stored rather than the caller's, so the singleton does not keep
	 * an Activity or other short-lived context alive.
	 */
	public static CardbookDBHelper getInstance(Context context)
	{
		if (mInstance == null && context != null)
		{
			mInstance = new CardbookDBHelper(context.getApplicationContext());
		}
		
		return mInstance;
	}
	
	private CardbookDBHelper(Context context)
	{
		// Chains to the public constructor with a null cursor factory, the fixed database name and
		// version 3.
		this(context, KHH_CARDBOO_DB_NAME, null, KHH_CARDBOO_DB_VERSION);
	}

	/**
	 * Public so a helper for another database name or version can be built; such instances are
	 * separate from the getInstance singleton.
	 */
	public CardbookDBHelper(
			Context context, 
			String name, 
			SQLiteDatabase.CursorFactory factory,
			int version)
	{
		super(context, name, factory, version);
	}
	
	
	/**
	 * Drops every known table, skipping any whose singleton getInstance returns null; a null db
	 * returns without doing anything.
	 */
	@Override
	public void deleteDb(SQLiteDatabase db)
	{
		if (null == db)
		{
			return;
		}
		
		// IF EXISTS keeps a drop from failing when the table was never created, so the method can
		// run on a partial schema. Each statement is this prefix plus the table's name.
		String sPreStr = "DROP TABLE IF EXISTS ";
		
		if (null != CacheTable.getInstance())
		{
			db.execSQL(sPreStr + CacheTable.getInstance().getTblName());
		}

		if (null != CardGroupTable.getInstance())
		{
			db.execSQL(sPreStr + CardGroupTable.getInstance().getTblName());
		}

		if (null != CardSlideTable.getInstance())
		{
			db.execSQL(sPreStr + CardSlideTable.getInstance().getTblName());
		}
		
		if (null != CardTable.getInstance())
		{
			db.execSQL(sPreStr + CardTable.getInstance().getTblName());
		}

		if (null != CompanyTable.getInstance())
		{
			db.execSQL(sPreStr + CompanyTable.getInstance().getTblName());
		}

		if (null != ContactCardTable.getInstance())
		{
			db.execSQL(sPreStr + ContactCardTable.getInstance().getTblName());
		}

		if (null != GroupTable.getInstance())
		{
			db.execSQL(sPreStr + GroupTable.getInstance().getTblName());
		}

		if (null != MessageTable.getInstance())
		{
			db.execSQL(sPreStr + MessageTable.getInstance().getTblName());
		}

		if (null != MyCardTable.getInstance())
		{
			db.execSQL(sPreStr + MyCardTable.getInstance().getTblName());
		}

		if (null != PhotoAlbumTable.getInstance())
		{
			db.execSQL(sPreStr + PhotoAlbumTable.getInstance().getTblName());
		}

		if (null != SelfBuiltCardTable.getInstance())
		{
			db.execSQL(sPreStr + SelfBuiltCardTable.getInstance().getTblName());
		}

		if (null != TemplateAttrTable.getInstance())
		{
			db.execSQL(sPreStr + TemplateAttrTable.getInstance().getTblName());
		}

		if (null != TemplateTable.getInstance())
		{
			db.execSQL(sPreStr + TemplateTable.getInstance().getTblName());
		}
		
		if (null != TimeStampTable.getInstance())
		{
			db.execSQL(sPreStr + TimeStampTable.getInstance().getTblName());
		}

		if (null != UserTable.getInstance())
		{
			db.execSQL(sPreStr + UserTable.getInstance().getTblName());
		}

		if( null != VisitPlanTable.getInstance())
		{
			db.execSQL(sPreStr + VisitPlanTable.getInstance().getTblName());
		}

		if( null != CustomerAppraiseTable.getInstance())
		{
			db.execSQL(sPreStr + CustomerAppraiseTable.getInstance().getTblName());
		}
		
		if( null != VisitRemindTable.getInstance())
		{
			db.execSQL(sPreStr + VisitRemindTable.getInstance().getTblName());
		}
	}

	/**
	 * Creates every table from the SQL its table class supplies, in the same order deleteDb drops
	 * them. Tables whose getInstance returns null are left out, and a null db does nothing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		if (null == db)
		{
			return;
		}
		
		if (null != CacheTable.getInstance())
		{
			db.execSQL(CacheTable.getInstance().getCreateTblSql());
		}
		
		if (null != CardGroupTable.getInstance())
		{
			db.execSQL(CardGroupTable.getInstance().getCreateTblSql());
		}
		
		if (null != CardSlideTable.getInstance())
		{
			db.execSQL(CardSlideTable.getInstance().getCreateTblSql());
		}
		
		if (null != CardTable.getInstance())
		{
			db.execSQL(CardTable.getInstance().getCreateTblSql());
		}
		
		if (null != CompanyTable.getInstance())
		{
			db.execSQL(CompanyTable.getInstance().getCreateTblSql());
		}
		
		if (null != ContactCardTable.getInstance())
		{
			db.execSQL(ContactCardTable.getInstance().getCreateTblSql());
		}
		
		if (null != GroupTable.getInstance())
		{
			db.execSQL(GroupTable.getInstance().getCreateTblSql());
		}
		
		if (null != MessageTable.getInstance())
		{
			db.execSQL(MessageTable.getInstance().getCreateTblSql());
		}

		if (null != MyCardTable.getInstance())
		{
			db.execSQL(MyCardTable.getInstance().getCreateTblSql());
		}
		
		if (null != PhotoAlbumTable.getInstance())
		{
			db.execSQL(PhotoAlbumTable.getInstance().getCreateTblSql());
		}
		
		if (null != SelfBuiltCardTable.getInstance())
		{
			db.execSQL(SelfBuiltCardTable.getInstance().getCreateTblSql());
		}
		
		if (null != TemplateAttrTable.getInstance())
		{
			db.execSQL(TemplateAttrTable.getInstance().getCreateTblSql());
		}
		
		if (null != TemplateTable.getInstance())
		{
			db.execSQL(TemplateTable.getInstance().getCreateTblSql());
		}
		
		if (null != TimeStampTable.getInstance())
		{
			db.execSQL(TimeStampTable.getInstance().getCreateTblSql());
		}
		
		if (null != UserTable.getInstance())
		{
			db.execSQL(UserTable.getInstance().getCreateTblSql());
		}

		if( null != VisitPlanTable.getInstance())
		{
			db.execSQL(VisitPlanTable.getInstance().getCreateTblSql());
		}

		if( null != CustomerAppraiseTable.getInstance())
		{
			db.execSQL(CustomerAppraiseTable.getInstance().getCreateTblSql());
		}
		
		if( null != VisitRemindTable.getInstance())
		{
			db.execSQL(VisitRemindTable.getInstance().getCreateTblSql());
		}
		
		// Reached only after every create statement above has succeeded, since an exception from
		// execSQL would leave the method first.
		ExternalStorageUtil.getInstance().cleanImgDir();
	}

}

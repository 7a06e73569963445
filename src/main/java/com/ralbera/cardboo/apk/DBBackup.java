/*
 * Copies the app's database file to external storage before an update is installed, and copies it
 * back on recovery. Both methods return false when storage, the folder or a file is missing, or
 * when an I/O error occurs, and true only after a complete copy.
 */
package com.ralbera.cardboo.apk;

import android.content.Context;

import com.ralbera.middleware.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DBBackup {
	public final static String KHH_XCARD_DB_PATH = "/data/data/com.ralbera.cardboo/databases/cardboo";

	public final static String KHH_XCARD_DB_BACK_DIR = "/sdcard/cardbook/db/";
	public final static String KHH_XCARD_DB_BACK_PATH = "/sdcard/cardbook/db/cardboo";

	public static boolean backup(Context context) { // 在安装新版本apk之前执行数据库备份操作
		boolean bSuccess = false;
		if (!FileUtil.isSdCardExist()
				|| !FileUtil.checkFolder(KHH_XCARD_DB_BACK_DIR))
			return bSuccess;
		try {
			// Only the file name of KHH_XCARD_DB_PATH is used; getDatabasePath resolves that name
			// inside this app's own databases folder.
			File xCardDb = context.getDatabasePath(new File(KHH_XCARD_DB_PATH).getName());
			if (xCardDb == null || !xCardDb.exists())
				return bSuccess;
			File xCardBakDb = new File(KHH_XCARD_DB_BACK_PATH);
			if (xCardBakDb == null)
				return bSuccess;
			// An existing backup is reused and overwritten from the start, because a
			// FileOutputStream opened without append truncates the file.
			if (!xCardBakDb.exists())
				if (!xCardBakDb.createNewFile())
					return bSuccess;

			FileInputStream inStream = new FileInputStream(xCardDb);
			if (inStream == null)
				return bSuccess;
			FileOutputStream outStream = new FileOutputStream(xCardBakDb);
			if (outStream == null)
				return bSuccess;
			byte[] bytes = new byte[1024];
			if (bytes == null)
				return bSuccess;
			int n = 0;
			while ((n = inStream.read(bytes)) > 0)
				outStream.write(bytes, 0, n);
			inStream.close();
			outStream.close();

			// After a complete copy the live database file is removed, so a successful backup
			// leaves only the copy on external storage.
			xCardDb.delete();
			
			bSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bSuccess;
	}

	public static boolean recovery() { // 从备份恢复数据库操作
		boolean bSuccess = false;

		if (!FileUtil.isSdCardExist()
				|| !FileUtil.checkFolder(KHH_XCARD_DB_BACK_DIR))
			return bSuccess;
		try {
			File xCardBackDb = new File(KHH_XCARD_DB_BACK_PATH);
			if (xCardBackDb == null)
				return bSuccess;
			if(!xCardBackDb.exists())
				return bSuccess;
			
			// Unlike backup, recovery writes straight to the fixed path KHH_XCARD_DB_PATH instead
			// of asking a Context for the database location.
			File xCardDb = new File(KHH_XCARD_DB_PATH);
			if (xCardDb == null )
				return bSuccess;
			// Any current database file is deleted first and a new empty file is created, which is
			// then filled with the backup bytes.
			if(xCardDb.exists())
				xCardDb.delete();
			if(!xCardDb.createNewFile())
				return bSuccess;
			
			FileInputStream inStream = new FileInputStream(xCardBackDb);
			if (inStream == null)
				return bSuccess;
			FileOutputStream outStream = new FileOutputStream(xCardDb);
			if (outStream == null)
				return bSuccess;
			byte[] bytes = new byte[1024];
			if (bytes == null)
				return bSuccess;
			int n = 0;
			while ((n = inStream.read(bytes)) > 0)
				outStream.write(bytes, 0, n);
			inStream.close();
			outStream.close();

			bSuccess = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bSuccess;
	}
}

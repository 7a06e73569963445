/*
 * Runs small file-system checks on paths given as strings. Every method treats a null or empty
 * path as failure and returns false.
 */
package com.ralbera.middleware.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

	/**
	 * SD 卡（外部存储）是否已挂载可读写
	 */
	public static boolean isSdCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 检查目录，不存在时创建（含上级目录）
	 * 
	 * @param folder 目录路径
	 * @return true 目录存在或已创建，false 路径为空或创建失败
	 */
	public static boolean checkFolder(String folder) {
		if (folder == null || folder.length() <= 0) {
			return false;
		}
		File dir = new File(folder);
		if (dir.exists()) {
			// An existing path counts only if it is a directory, so a plain file with that name
			// gives false and is left alone.
			return dir.isDirectory();
		}
		// mkdirs also creates missing parent directories, and gives false if any of them cannot be
		// made.
		return dir.mkdirs();
	}

	/**
	 * 文件是否存在
	 * 
	 * @param path 文件路径，null 或空串时返回 false
	 */
	public static boolean isFileExist(String path) {
		if (path == null || path.length() <= 0) {
			return false;
		}
		return new File(path).exists();
	}

	/**
	 * 删除外部存储上的文件
	 * 
	 * @param path 文件路径
	 * @return true 已删除，false 路径为空、文件不存在或删除失败
	 */
	public static boolean deleteFileExternal(String path) {
		if (path == null || path.length() <= 0) {
			return false;
		}
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		return file.delete();
	}
}

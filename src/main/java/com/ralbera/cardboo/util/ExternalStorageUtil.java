/*
 * Hands out unique file paths inside the image directory: time-based names for new images and
 * digest-based names for downloads, creating the directory when it is missing. The singleton keeps
 * the last time used so names stay unique within the process. cleanImgDir empties the same
 * directory but leaves subdirectories.
 */
package com.ralbera.cardboo.util;

import java.io.File;
import java.security.MessageDigest;

/**
 * 外部存储上图片文件的路径管理，所有图片放在ConstantUtil.KHH_EXTERNAL_IMAGE_STORE_DIR下。
 * Paths end in a four-character extension (".tmp" or ".img"), which callers may swap for
 * ".jpg".
 */
public class ExternalStorageUtil {
	private static ExternalStorageUtil mInstance = null;

	private static final String KHH_TEMP_IMAGE_EXTENSION = ".tmp";
	private static final String KHH_CACHE_IMAGE_EXTENSION = ".img";

	private long mLastSaveTime = 0;

	public static synchronized ExternalStorageUtil getInstance() {
		if (mInstance == null) {
			mInstance = new ExternalStorageUtil();
		}
		return mInstance;
	}

	private ExternalStorageUtil() {
	}

	/**
	 * 生成一个新的图片保存路径（拍照、压缩图片用），每次调用都不相同
	 */
	public synchronized String genSavePath() {
		// 以毫秒时间命名，同一毫秒内的多次调用顺延，保证文件名不重复
		long time = System.currentTimeMillis();
		// Example: two calls at millisecond 1000 yield 1000 and 1001, and a third at 1000 yields
		// 1002; names also keep increasing if the clock steps back.
		if (time <= mLastSaveTime) {
			time = mLastSaveTime + 1;
		}
		mLastSaveTime = time;
		return getImageDir() + time + KHH_TEMP_IMAGE_EXTENSION;
	}

	/**
	 * 下载图片的保存路径，同一个url总是得到同一个路径
	 */
	public String genSavePath(String url) {
		if (url == null || url.length() <= 0) {
			return null;
		}
		String name = null;
		try {
			// The hex MD5 of the UTF-8 url is a fixed 32-character name, so repeat downloads of a
			// url land on the same file.
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				builder.append(String.format("%02x", b & 0xff));
			}
			name = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return getImageDir() + name + KHH_CACHE_IMAGE_EXTENSION;
	}

	/**
	 * 删除图片目录下的所有文件
	 */
	public void cleanImgDir() {
		File dir = new File(ConstantUtil.KHH_EXTERNAL_IMAGE_STORE_DIR);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/**
	 * 图片目录，不存在时创建
	 */
	private String getImageDir() {
		File dir = new File(ConstantUtil.KHH_EXTERNAL_IMAGE_STORE_DIR);
		if (!dir.exists()) {
			// The result of mkdirs is not checked; the path is returned either way.
			dir.mkdirs();
		}
		return ConstantUtil.KHH_EXTERNAL_IMAGE_STORE_DIR;
	}
}

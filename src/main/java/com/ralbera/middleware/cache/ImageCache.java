/*
 * Decodes local image files at reduced size and keeps the bitmaps in an LRU memory cache shared
 * through a singleton. getImageFromCache checks the file, builds a key from path, modification
 * time and requested size, and returns a cached bitmap unless it was recycled. Otherwise
 * decodeSampled reads the bounds first and then decodes with a power-of-two sample size. A changed
 * file gets a new key, so the old entry is never returned and ages out.
 */
package com.ralbera.middleware.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;

/**
 * 本地图片的内存缓存：按路径和要求的大小缩小采样解码，解码结果保存在内存中
 */
public class ImageCache {
	private static ImageCache mInstance = null;

	//键：路径|修改时间|宽|高
	private LruCache<String, Bitmap> mMemoryCache = null;

	public static synchronized ImageCache getInstance() {
		if (mInstance == null) {
			mInstance = new ImageCache();
		}
		return mInstance;
	}

	private ImageCache() {
		//最多用可用内存的1/8
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mMemoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes are counted in bytes so they compare with the limit of maxMemory/8.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * 取本地图片
	 * 
	 * @param path   本地路径
	 * @param width  要求的宽，<=0时不限
	 * @param height 要求的高，<=0时不限
	 * @return 图片，文件不存在或不能解码时返回null
	 */
	public Bitmap getImageFromCache(String path, int width, int height) {
		if (path == null || path.trim().length() <= 0) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}

		String key = path + "|" + file.lastModified() + "|" + width + "|" + height;
		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}

		bitmap = decodeSampled(path, width, height);
		if (bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
		return bitmap;
	}

	private Bitmap decodeSampled(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}

		//缩小到不小于要求的大小
		int sampleSize = 1;
		// Example: a 4000x3000 file requested at 500x500: halving passes at 2000x1500 and
		// 1000x750, then 500x375 fails on height, so sampleSize is 4 and 1000x750 is decoded.
		if (width > 0 && height > 0) {
			while (options.outWidth / (sampleSize * 2) >= width
					&& options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}

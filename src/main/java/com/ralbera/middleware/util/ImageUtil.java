/*
 * Decodes image files at a reduced size, shrinks them into a box and saves them as JPEG, or turns
 * a bitmap into PNG bytes. deflateImage decodes through decodeBitmap, whose power-of-two
 * subsampling from getSampleSize keeps the bitmap at least the box size, then scales the rest
 * exactly with the aspect ratio kept.
 */
package com.ralbera.middleware.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类：解码、压缩、转字节
 */
public class ImageUtil {

	/**
	 * 压缩后的 JPEG 质量
	 */
	private static final int KHH_JPEG_QUALITY = 80;

	/**
	 * 从文件解码图片
	 * 
	 * @param path 图片路径
	 * @param width 需要的宽，宽或高不大于 0 时取原图
	 * @param height 需要的高
	 * @return 图片，文件不存在或无法解码时为 null。指定宽高时按 2 的幂缩小，结果不小于指定宽高
	 */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		if (!FileUtil.isFileExist(path)) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				// A bounds-only pass fills outWidth and outHeight without allocating pixels; the
				// flag must be cleared again or the second decode would also return no bitmap.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, width, height);
				options.inJustDecodeBounds = false;
			}
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			// Running out of memory on a large image is reported as null, like a missing file.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把图片缩小到指定宽高以内（保持比例，小图不放大），以 JPEG 写到目标路径
	 * 
	 * @param srcPath 原图路径
	 * @param destPath 目标路径，可与原图路径相同
	 * @param maxWidth 最大宽
	 * @param maxHeight 最大高
	 * @return true 写入成功
	 */
	public static boolean deflateImage(String srcPath, String destPath, int maxWidth, int maxHeight) {
		if (destPath == null || destPath.length() <= 0 || maxWidth <= 0 || maxHeight <= 0) {
			return false;
		}
		Bitmap bitmap = decodeBitmap(srcPath, maxWidth, maxHeight);
		if (bitmap == null) {
			return false;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The smaller ratio makes both sides fit: a 2000x1500 decode into a 1000x800 box gives
		// min(0.5, 0.533) = 0.5, so 1000x750. A rate of 1 or more keeps the decoded size, so small
		// images are never enlarged.
		float rate = Math.min((float) maxWidth / width, (float) maxHeight / height);
		if (rate < 1) {
			int newWidth = Math.max(1, Math.round(width * rate));
			int newHeight = Math.max(1, Math.round(height * rate));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
			// createScaledBitmap may hand back the source itself, and recycling it then would
			// destroy the bitmap still in use.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		FileOutputStream out = null;
		boolean result = false;
		try {
			out = new FileOutputStream(destPath);
			result = bitmap.compress(Bitmap.CompressFormat.JPEG, KHH_JPEG_QUALITY, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap.recycle();
		}
		return result;
	}

	/**
	 * 图片转为 PNG 字节
	 * 
	 * @param bitmap 图片
	 * @return 字节数组，bitmap 为 null 时为 null
	 */
	public static byte[] BitmapToByte(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 最大的 2 的幂缩小倍数，缩小后宽高仍不小于需要的宽高
	 */
	private static int getSampleSize(int srcWidth, int srcHeight, int width, int height) {
		int sampleSize = 1;
		if (srcWidth <= 0 || srcHeight <= 0) {
			return sampleSize;
		}
		// Doubles while one more halving still keeps both sides at or above the request: 4000x3000
		// for 1000x800 stops at 2, since 3000/4 = 750 is below 800.
		while (srcWidth / (sampleSize * 2) >= width && srcHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}

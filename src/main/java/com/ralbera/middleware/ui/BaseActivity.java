/*
 * Gives every screen a main-thread Handler and a shortcut to the shared image cache.
 */
package com.ralbera.middleware.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.ralbera.middleware.cache.ImageCache;

/**
 * BaseActivity class
 * 
 * description:所有界面的基础activity
 * 
 */
public abstract class BaseActivity extends Activity {

	/** 应用是否在前台（主窗口显示中），为true时不发通知 */
	public static boolean mAppIsActive = false;

	/** 主线程的Handler，子线程的结果通过它回到界面 */
	protected Handler mHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs on the main thread, so the Handler is bound to the main looper. It stays
		// null until onCreate has run.
		mHandler = new Handler();
	}

	/**
	 * 从缓存中取得本地图片
	 * 
	 * @param path
	 *            图片的本地路径
	 * @param width
	 *            宽，-1 为原图
	 * @param height
	 *            高，-1 为原图
	 * @return 图片，没有时为null
	 */
	protected Bitmap getImageFromCache(String path, int width, int height) {
		return ImageCache.getInstance().getImageFromCache(path, width, height);
	}
}

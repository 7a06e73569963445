/*
 * Each get runs on the shared network pool, so the cache lookup, the subclass download and the
 * cache write all happen off the UI thread, and only the callback moves to the main looper. A
 * cached path whose file no longer exists counts as a miss, so the image is fetched again and add
 * is called with the new path. CallBack is an inner class, so instances are created through a
 * loader object.
 */
package com.ralbera.middleware.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralbera.middleware.threads.KhhNetThreadPool;

import java.io.File;

/**
 * 网络图片下载的基类：先查url到本地路径的缓存，没有时在网络线程中由子类下载到本地文件
 * （getFromNet，失败返回null），记入缓存，再在主线程回调本地路径。下载失败时不回调。
 */
public abstract class BaseHttpImage {
	protected Context mBaseContext = null;

	//回调在主线程执行
	private Handler mMainHandler = null;

	public BaseHttpImage(Context context) {
		mBaseContext = context;
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * url到本地路径的缓存
	 */
	protected abstract InterfaceCache getCacheInterface();

	/**
	 * 下载url到本地文件，返回本地路径，失败返回null（在网络线程中执行）
	 */
	protected abstract <T> String getFromNet(String url, T param);

	/**
	 * 取图片：下载完成（或已在本地）时回调callBack.downloadOk(url, 本地路径)
	 */
	public <T> void get(final String url, final CallBack callBack, final T param) {
		if (url == null || url.trim().length() <= 0) {
			return;
		}

		KhhNetThreadPool.getInstance().runInThread(new Runnable() {
			public void run() {
				InterfaceCache cache = getCacheInterface();
				String path = null;

				if (cache != null) {
					path = cache.get(url);
					if (path != null && !new File(path).exists()) {
						path = null;
					}
				}

				if (path == null) {
					path = getFromNet(url, param);
					if (path != null && cache != null) {
						cache.add(url, path);
					}
				}

				if (path != null && callBack != null) {
					// Copied into a final local because the anonymous Runnable can capture only
					// final variables.
					final String localPath = path;
					mMainHandler.post(new Runnable() {
						public void run() {
							callBack.downloadOk(url, localPath);
						}
					});
				}
			}
		});
	}

	/**
	 * 下载完成的回调
	 */
	public abstract class CallBack {
		public abstract void downloadOk(String url, String path);
	}
}

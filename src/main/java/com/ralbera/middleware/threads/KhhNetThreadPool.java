/*
 * Runs network tasks on one shared pool of five threads, created on first use. Callers post
 * results back to the UI thread themselves. Tasks beyond five wait in the queue, which
 * newFixedThreadPool leaves unbounded.
 */
package com.ralbera.middleware.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络任务线程池：所有访问网络的任务在这里的固定数量线程中执行，
 * 结果由调用者自己通过Handler送回界面线程。
 */
public class KhhNetThreadPool {
	private static KhhNetThreadPool mInstance = null;

	//同时执行的网络任务数
	private static final int KHH_NET_THREAD_POOL_SIZE = 5;

	private ExecutorService mExecutor = null;

	public static synchronized KhhNetThreadPool getInstance() {
		if (mInstance == null) {
			mInstance = new KhhNetThreadPool();
		}
		return mInstance;
	}

	private KhhNetThreadPool() {
		mExecutor = Executors.newFixedThreadPool(KHH_NET_THREAD_POOL_SIZE, new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "KhhNetThreadPool-" + mCount.getAndIncrement());
				// Daemon threads do not keep the VM alive at exit. Names start at
				// KhhNetThreadPool-1 and grow past 5 only when the pool replaces a thread that
				// died.
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * 在线程池中执行任务
	 */
	public void runInThread(Runnable runnable) {
		if (runnable != null) {
			mExecutor.execute(runnable);
		}
	}
}

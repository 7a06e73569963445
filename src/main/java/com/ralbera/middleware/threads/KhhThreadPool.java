/*
 * Runs background work that does not use the network on one shared pool of three threads. Because
 * it is separate from KhhNetThreadPool, slow network tasks never take up these threads. Extra
 * tasks wait in an unbounded queue.
 */
package com.ralbera.middleware.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 普通后台任务线程池：不访问网络的耗时任务在这里的固定数量线程中执行，
 * 结果由调用者自己通过Handler送回界面线程。
 */
public class KhhThreadPool {
	private static KhhThreadPool mInstance = null;

	//同时执行的任务数
	private static final int KHH_THREAD_POOL_SIZE = 3;

	private ExecutorService mExecutor = null;

	public static synchronized KhhThreadPool getInstance() {
		if (mInstance == null) {
			mInstance = new KhhThreadPool();
		}
		return mInstance;
	}

	private KhhThreadPool() {
		mExecutor = Executors.newFixedThreadPool(KHH_THREAD_POOL_SIZE, new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "KhhThreadPool-" + mCount.getAndIncrement());
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * 在线程池中执行任务
	 */
	public void runInThread(Runnable runnable) {
		// A null task is ignored here; passed to execute, it would throw a NullPointerException.
		if (runnable != null) {
			mExecutor.execute(runnable);
		}
	}
}

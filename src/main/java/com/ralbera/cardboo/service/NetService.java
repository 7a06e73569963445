/*
 * Android service that runs queued NetRunnable tasks one at a time on its Handler, started only by
 * broadcasts. The queue is static, so addRequest and delRequest work without a service instance. A
 * broadcast reaches handleBroadcast, then handleIntent, then runRequest. That posts
 * RequestRunnable only while mIsRunning is false. RequestRunnable takes the head task, runs it,
 * clears the flag and calls runRequest again, chaining until the queue is empty. onCreate must run
 * before any broadcast can trigger work.
 */
package com.ralbera.cardboo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ralbera.cardboo.ui.runnable.NetRunnable;

import java.util.LinkedList;
import java.util.List;

public class NetService extends Service {
	/**
	 * 发广播包括的一个叫做run的数据，其值为true or false，表示运行还是停止
	 */
	public static final String KHH_NET_SERVICE_BUNDLE_RUN_REQUEST_RUNNABLE = "run";
	
	private Handler mHandler = null;
	private RequestRunnable mRequestRunnable = null;
	/**
	 * Static, so tasks can be queued before the service exists; onDestroy clears it and drops
	 * anything still pending.
	 */
	private static List<NetRunnable> mRequestList = new LinkedList<NetRunnable>();
	private NetServiceBroadcastReceiver mBroadcastReceiver = null;
	/**
	 * True from posting RequestRunnable until it finishes one task, so at most one RequestRunnable
	 * is pending on the Handler.
	 */
	private Boolean mIsRunning = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
		// A Handler built with no looper argument binds to the thread running onCreate, the main
		// thread, so every task runs there.
		mHandler = new Handler();
		mRequestRunnable = new RequestRunnable(); 
		//注册广播
		mBroadcastReceiver = NetServiceBroadcastReceiver.register(NetService.this);
    }
    
    @Override
    public void onDestroy(){
		if(mRequestList != null)
			mRequestList.clear();
		
		// 取消注册广播
		if(mBroadcastReceiver != null){
			NetServiceBroadcastReceiver.unRegister(this, mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
    	super.onDestroy();
    }
    
    static public void addRequest(NetRunnable requestRunnable){
    	if(mRequestList != null && requestRunnable != null)
    		mRequestList.add(requestRunnable);
    }
    
    /**
     * 规则： 由广播启动此函数运行具体runnable
     * 只有runnable才会启动一个可执行程序，其依赖广播。
     */
    private void runRequest(){
    	if(mHandler == null || mRequestList == null || mRequestList.size() <= 0)
    		return;
    	if(mRequestRunnable == null)
    		return;
    	// Example: two run broadcasts arrive before the posted runnable executes; the second
    	// returns here, and the chain still drains the queue.
    	if(mIsRunning)	//表示runnable还没有处理，不一定完成。
    		return;
    	mIsRunning = true;
		mHandler.post(mRequestRunnable);
    }
    
    static public void delRequest(Runnable runnable){
    	if(mRequestList != null && mRequestList.size() > 0)
    		mRequestList.remove(runnable);
    }
    
    /**
     * 启动网络服务透明函数，外界使用此函数即可调用
     * @param mContext
     */
    public static void startNetService(Context mContext){
    	if(mContext == null)
    		return;
		//启动连网服务
        Intent intent = new Intent(mContext.getApplicationContext(),NetService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The application context is used so the call does not depend on the calling component's
        // context.
        mContext.getApplicationContext().startService(intent);
    }
    
    public static void stopNetService(Context mContext){
    	if(mContext == null)
    		return;
		//停止连网服务
        Intent intent = new Intent(mContext.getApplicationContext(),NetService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getApplicationContext().stopService(intent);
    }
    
	private class RequestRunnable implements Runnable {
		@Override
		public void run() {
			if(mRequestList != null && mRequestList.size() > 0){
				//先从队列中移除，再执行
				NetRunnable runnable = mRequestList.remove(0);
				if( runnable != null){
					runnable.run();
				}
				// The flag must clear before runRequest, or its mIsRunning check would end the
				// chain after one task.
				mIsRunning = false;
		    	NetService.this.runRequest();
			} else{
				mIsRunning = false;
			}
		}
	}

	public void handleBroadcast(Intent intent) {
		handleIntent(intent);
	}
	
	
	private void handleIntent(Intent intent) {
		if(intent == null)
			return;

		// A missing "run" extra defaults to true, so any broadcast on this action, sync-message
		// ones included, also triggers runRequest.
		Boolean isRun = intent.getBooleanExtra(KHH_NET_SERVICE_BUNDLE_RUN_REQUEST_RUNNABLE, true);
		
		if(isRun){
			runRequest();
		}
	}
}

/*
 * Runs timed jobs on one java.util.Timer at a time. Every start method first calls resetTimer,
 * which cancels the current Timer and creates a new one, so starting a job drops any job scheduled
 * before it. The built-in timeout task fires on the Timer's background thread and posts to a
 * Handler made in the constructor, so its slow-network toast appears on the constructing thread.
 * cancelTimer stops the current Timer, and a later start makes a fresh one because a cancelled
 * Timer takes no new tasks.
 */
package com.ralbera.cardboo.ui.manager;

import android.content.Context;
import android.os.Handler;

import com.ralbera.cardboo.R;
import com.ralbera.cardboo.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义时间管理器，处理定时任务
 *
 */
public class MyTimeManager {

    /**
     * Timer
     */
    private Timer mTimer = null;

    /**
     * Handler
     */
    private Handler mHandler = null;

    /**
     * Context
     */
    private Context mContext = null;

    /**
     * 构造函数
     */
    public MyTimeManager(Context context) {
        // Bound to the constructing thread's Looper, so build this manager on a thread that has
        // one.
        mHandler = new Handler();
        mContext = context;
    }
    
    /**
     * 启动定时器
     */
    public void startTimeOutTimer() {
        // Shows the slow-network toast after 5000 ms unless another start call or cancelTimer
        // comes first.
        resetTimer();
        if (null != mTimer) {
            TimerTask mTimerTask = new MyTimerTask();
            if (null != mTimerTask) {
                mTimer.schedule(mTimerTask, 5000);
            }
        }
    }
    
    /**
     * 启动定时器
     */
    public void startTimeOutTimer(int time) {
        // Same as the fixed 5000 ms version, but the delay comes from the caller in milliseconds;
        // a negative delay makes schedule throw.
        resetTimer();
        if (null != mTimer) {
        	TimerTask mTimerTask = new MyTimerTask();
            if (null != mTimerTask) {
                mTimer.schedule(mTimerTask, time);
            }
        }
    }
    
    /**
     * 启动定时器
     */
    public void startTimer(TimerTask task,int time) {
    	// A TimerTask can be scheduled only once, so passing a task that was already handed to any
    	// Timer makes schedule throw.
    	resetTimer();
    	if (null != mTimer) {
    		mTimer.schedule(task, time);
    	}
    }

    /**
     * Fixed-delay repeat: each run is timed from when the previous run actually started.
     */
    public void startTimer(TimerTask task,int time,long period) {
        resetTimer();
        if (null != mTimer) {
            mTimer.schedule(task, time,period);
        }
    }

    /**
     * Fixed-rate repeat: runs are timed from the first start, so late runs are followed by quick
     * catch-up runs.
     */
    public void startTimerAtFixedRate(TimerTask task,int time,long period) {
        resetTimer();
        if (null != mTimer) {
            mTimer.scheduleAtFixedRate(task, time, period);
        }
    }
    
    /**
     * 取消定时器
     */
    public void cancelTimer() {
        if (null != mTimer) {
            mTimer.purge();
            mTimer.cancel();
        }
    }
    
    /**
     * 重启定时器
     */
    private void resetTimer() {
        // Each Timer owns a thread, so the old one is cancelled before it is replaced.
        if (null != mTimer) {
            mTimer.purge();
            mTimer.cancel();
        }
        mTimer = new Timer();
        if (null == mTimer) {
            return;
        }
    }

    
    /**
     * 自定义TimeTask
     */
    private class MyTimerTask extends TimerTask {

        /**
         * Runs on the Timer thread, so the toast is posted to the Handler instead of being shown
         * directly.
         */
        @Override
        public void run() {
            if (null != mHandler && null != mContext) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, 0, R.string.network_slow);
                    }
                });
            }
        }
    }
}

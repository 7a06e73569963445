/*
 * Turns accelerometer callbacks into broadcasts. startSensorRunnable posts one runnable on a
 * Handler made in the constructor, and that runnable hands SensorUtil a callback that sends
 * NetServiceBroadcastReceiver a broadcast with the value 100. stop clears anything still queued on
 * that Handler and unregisters the SensorUtil listener.
 */
package com.ralbera.cardboo.ui.manager;

import android.content.Context;
import android.os.Handler;

import com.ralbera.cardboo.service.NetServiceBroadcastReceiver;
import com.ralbera.middleware.util.SensorUtil;

/**
 * 传感器管理类
 *
 */
public class MySensorManager {

    /**
     * Handler
     */
    private Handler mHandler = null;

    /**
     * UI的上下文
     */
    private Context mContext = null;

    private SensorUtil mSensorUtil = null;


    /**
     * 构造方法
     *
     * @param context UI上下文
     */
    public MySensorManager(Context context) {
        mContext = context;
        mSensorUtil = new SensorUtil(context);
        // The no-argument Handler binds to the Looper of the constructing thread, so the runnable
        // later runs on that thread.
        mHandler = new Handler();
    }

    /**
     * 启动线程，主要是为了开启加速度广播
     */
    public void startSensorRunnable() {
        Runnable mRunnable = new AccelerometerSensorRunnable();
        if (mRunnable != null) {
            mHandler.post(mRunnable);
        }
    }

    /**
     * 销毁方法
     */
    public void stop() {
        if (mHandler != null) {
            // A null token removes every pending runnable and message on this Handler, including a
            // runnable not yet run.
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mSensorUtil != null) {
            mSensorUtil.unRegisterListener();
        }
    }

    /**
     * 加速度线程
     *
     */
    private class AccelerometerSensorRunnable implements Runnable {

        @Override
        public void run() {
            if (null != mSensorUtil) {
                // SensorCallback is an inner class of SensorUtil, so it is created through this
                // SensorUtil instance.
                mSensorUtil.doAccelerometerSensorChanged(mSensorUtil.new SensorCallback() {

                    @Override
                    public void runAccelerometerSensorChanged() {
                        NetServiceBroadcastReceiver.sendBroadcast(mContext, 100);
                    }
                });
            }
        }
    }
}

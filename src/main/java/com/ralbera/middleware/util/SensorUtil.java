/*
 * Detects shakes from the accelerometer. The constructor fetches the SensorManager,
 * doAccelerometerSensorChanged installs one listener that calls back whenever the acceleration
 * magnitude passes the threshold, and unRegisterListener removes it. Only one listener is held at
 * a time, and it stays registered until unRegisterListener runs.
 */
package com.ralbera.middleware.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 传感器工具类：用加速度传感器检测摇动
 */
public class SensorUtil {

	/**
	 * 摇动阈值：加速度（含重力）的大小超过重力的这个倍数时算作一次摇动
	 */
	private static final float KHH_SHAKE_THRESHOLD_RATE = 1.8f;

	private SensorManager mSensorManager = null;

	private SensorEventListener mAccelerometerListener = null;

	/**
	 * 摇动时的回调
	 */
	public abstract class SensorCallback {
		/**
		 * 每次检测到摇动时在注册线程上调用；去抖由调用者负责
		 */
		public abstract void runAccelerometerSensorChanged();
	}

	public SensorUtil(Context context) {
		if (context != null) {
			mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		}
	}

	/**
	 * 注册加速度传感器的监听，检测到摇动时调用 callback。再次调用时替换之前的监听
	 * 
	 * @param callback 摇动回调
	 * @return true 已注册，false 没有加速度传感器
	 */
	public boolean doAccelerometerSensorChanged(final SensorCallback callback) {
		if (mSensorManager == null || callback == null) {
			return false;
		}
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null) {
			return false;
		}
		// Drops any earlier listener first so repeated calls never leave two registered.
		unRegisterListener();
		mAccelerometerListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				if (event == null || event.values == null || event.values.length < 3) {
					return;
				}
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// The magnitude includes gravity, so a device at rest reads about 9.8; the
				// threshold is 9.8 × 1.8 ≈ 17.7 m/s², which takes a clear jolt. Every sample above
				// it fires, so one shake can call back several times.
				double acceleration = Math.sqrt(x * x + y * y + z * z);
				if (acceleration > SensorManager.GRAVITY_EARTH * KHH_SHAKE_THRESHOLD_RATE) {
					callback.runAccelerometerSensorChanged();
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		return mSensorManager.registerListener(mAccelerometerListener, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * 注销加速度传感器的监听
	 */
	public void unRegisterListener() {
		if (mSensorManager != null && mAccelerometerListener != null) {
			mSensorManager.unregisterListener(mAccelerometerListener);
		}
		mAccelerometerListener = null;
	}
}

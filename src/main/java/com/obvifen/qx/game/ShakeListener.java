/*
 * Calls onShake when the accelerometer reading changes fast enough. start registers for events and
 * stop unregisters. onSensorChanged samples at most every 70 ms, turns the change since the last
 * kept sample into a speed and reports a shake at most once per second.
 */
package com.obvifen.qx.game;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：加速度传感器的变化速度超过阈值时回调onShake。
 * start()在UI线程调用，传感器事件和回调也都在UI线程。
 */
public class ShakeListener implements SensorEventListener {
	// 速度阈值，摇晃速度达到这个值才算摇了一次
	private static final int SPEED_THRESHOLD = 3000;
	// 两次检测之间的最短间隔（毫秒）
	private static final int UPDATE_INTERVAL_TIME = 70;
	// 一次摇晃之后，这段时间（毫秒）内不再回调
	private static final int SHAKE_INTERVAL_TIME = 1000;
	private Context mContext;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime;
	private long lastShakeTime;

	public ShakeListener(Context context) {
		mContext = context;
	}

	/**
	 * Only registers when the device has an accelerometer; otherwise no events arrive and onShake
	 * never fires.
	 */
	public void start() {
		sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/**
	 * Does nothing when start was never called.
	 */
	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		// On the first event lastUpdateTime is 0, so the interval is huge and the speed comes out
		// near 0; no shake is reported even though the last values start at 0.
		long timeInterval = currentUpdateTime - lastUpdateTime;
		// Early events are dropped without updating the last values, so each delta covers at least
		// 70 ms.
		if (timeInterval < UPDATE_INTERVAL_TIME) {
			return;
		}
		lastUpdateTime = currentUpdateTime;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		// The length of the change vector per millisecond, times 10000; for example a change of 25
		// over 80 ms gives 25 / 80 * 10000 = 3125, which is at or above 3000 and counts as a
		// shake.
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;
		// Without a listener nothing happens, and lastShakeTime is left as it was.
		if (speed >= SPEED_THRESHOLD && currentUpdateTime - lastShakeTime > SHAKE_INTERVAL_TIME
				&& onShakeListener != null) {
			lastShakeTime = currentUpdateTime;
			onShakeListener.onShake();
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		public void onShake();
	}
}

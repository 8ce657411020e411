package com.gallano.fun;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.gallano.util.GlobalConfig;

/**
 * 摇一摇检测: listens to the accelerometer between start() and stop() and reports a shake when a
 * reading passes SHAKE_GFORCE times gravity. The callers stop it on a shake and start it again when
 * their 2 s lock-out ends, so while stopped no shake is reported.
 */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/** A still phone reads 1 g; a shake by hand goes well past 2 g. */
	private static final float SHAKE_GFORCE = 2.0f;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	public void start() {
		sensorManager = (SensorManager) GlobalConfig.instance().getApplicationContext()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		if (x * x + y * y + z * z > SHAKE_GFORCE * SHAKE_GFORCE && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

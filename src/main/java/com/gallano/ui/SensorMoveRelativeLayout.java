package com.gallano.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layer that drifts against the phone's tilt (the shake page's clouds): while attached it reads
 * the accelerometer and moves its content up to the move radius, closing 1/smoothness of the gap
 * at each reading.
 */
public class SensorMoveRelativeLayout extends RelativeLayout implements SensorEventListener {

	private int smoothness = 1;
	private float moveRadius = 0;
	private float offsetX, offsetY;

	public SensorMoveRelativeLayout(Context context) {
		super(context);
	}

	public SensorMoveRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetSmoothness(int smoothness) {
		this.smoothness = Math.max(1, smoothness);
	}

	public void SetMoveRadius(float radius) {
		moveRadius = radius;
	}

	private SensorManager sensorManager() {
		return (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		SensorManager sm = sensorManager();
		Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		SensorManager sm = sensorManager();
		if (sm != null) {
			sm.unregisterListener(this);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Rests centred at a 30 degree hold (x 0, y 0.5 g): tilted right it moves right, raised
		// upright it moves down.
		float tx = Math.max(-1, Math.min(1, -event.values[0] / SensorManager.GRAVITY_EARTH)) * moveRadius;
		float ty = Math.max(-1, Math.min(1, event.values[1] / SensorManager.GRAVITY_EARTH - 0.5f)) * moveRadius;
		offsetX += (tx - offsetX) / smoothness;
		offsetY += (ty - offsetY) / smoothness;
		scrollTo((int) -offsetX, (int) -offsetY);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

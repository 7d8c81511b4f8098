package net.zenrarel.android.fruitdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of a game view: loads the game once the view has its size, keeps the
 * screen current, runs the physics on a timer and keeps the latest
 * accelerometer event.
 */
public abstract class ArcadeGame extends View implements SensorEventListener {

	//Latest accelerometer event, read by updatePhysics
	protected SensorEvent events;

	//Time between physics updates and redraws, in ms
	private long updatePeriod;
	private Timer updateTimer;

	public ArcadeGame(Context context) {
		super(context);
		listenToAccelerometer(context);
	}

	public ArcadeGame(Context context, AttributeSet attrs) {
		super(context, attrs);
		listenToAccelerometer(context);
	}

	private void listenToAccelerometer(Context context) {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	public synchronized void onSensorChanged(SensorEvent event) {
		events = event;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	protected void setUpdatePeriod(long period) {
		updatePeriod = period;
	}

	/*
	 * Calls updatePhysics once every update period, stopping any timer started before
	 */
	protected void startUpdateTimer() {
		stopUpdateTimer();
		updateTimer = new Timer("update", true);
		updateTimer.schedule(new TimerTask() {
			public void run() {
				updatePhysics();
			}
		}, updatePeriod, updatePeriod);
	}

	protected void stopUpdateTimer() {
		if (updateTimer != null) {
			updateTimer.cancel();
		}
	}

	/*
	 * The drawable resource of the given id as a bitmap
	 */
	protected Bitmap getImage(int id) {
		return BitmapFactory.decodeResource(getResources(), id);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (oldw == 0 && oldh == 0) {
			initialize();
		}
	}

	/*
	 * Every screen changes without a tap, so each draw asks for the next one
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		postInvalidateDelayed(updatePeriod);
	}

	protected abstract void initialize();

	protected abstract void updatePhysics();

	protected abstract boolean gameOver();

	protected abstract long getScore();
}

package net.zenrarel.android.fruitdrop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * The game's runner, standing in for the device: Robolectric hosts the game,
 * the accelerometer exists before launch, the media player is given media facts, and the
 * screen draws the view at launch and after that when the view asks for it. It launches
 * the launcher activity and plays the commands of the file that the system property
 * "play" names, one a line:
 *   tap X Y    a touch pressed and released at X, Y on the game view
 *   tilt V     an accelerometer event with the values {0, V, 0}
 *   wait MS    the game runs for MS ms of real time while the main looper runs
 *   shot FILE  what the screen shows, written as a PNG
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

	// How often the screen looks whether the view asks to be redrawn, in ms
	private static final long FRAME = 8;

	FruitDropGame game;
	final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	private Sensor accelerometer;

	/** Thrown in place of ending the process when the game calls System.exit */
	static class Exit extends SecurityException {
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	/** Turns System.exit into an Exit exception, as long as it is set */
	static final SecurityManager CATCH_EXIT = new SecurityManager() {
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			throw new Exit(status);
		}
	};

	@Test
	public void play() throws Exception {
		launch();
		System.setSecurityManager(CATCH_EXIT);
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
				System.out.println(line);
				run(line);
			}
		} catch (Exit exit) {
			System.out.println("The game ended with System.exit(" + exit.status + ")");
		} finally {
			System.setSecurityManager(null);
		}
	}

	void launch() {
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors()).addSensor(accelerometer);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		FruitDropActivity activity = Robolectric.buildActivity(FruitDropActivity.class).setup().get();
		game = (FruitDropGame) ((ViewGroup) activity.findViewById(R.id.ll_absolute)).getChildAt(0);
		game.draw(new Canvas(screen));
	}

	void run(String line) throws IOException, InterruptedException {
		String[] word = line.trim().split("\\s+");
		switch (word[0]) {
		case "tap":
			long now = SystemClock.uptimeMillis();
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				game.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(word[1]), Float.parseFloat(word[2]), 0));
			}
			shadowOf(Looper.getMainLooper()).idle();
			break;
		case "tilt":
			shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, Float.parseFloat(word[1]), 0 }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
			break;
		case "wait":
			long start = System.currentTimeMillis(), waited = 0, length = Long.parseLong(word[1]);
			while (waited < length) {
				Thread.sleep(FRAME);
				long elapsed = Math.min(length, System.currentTimeMillis() - start);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed - waited));
				waited = elapsed;
				refresh();
			}
			break;
		case "shot":
			refresh();
			try (FileOutputStream out = new FileOutputStream(word[1])) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown command: " + line);
		}
	}

	/** The screen redraws the view when it asks for it */
	void refresh() {
		if (game.isDirty()) {
			game.draw(new Canvas(screen));
		}
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}
}

/*
 * Every test drives the game only through the shared Play runner: launch runs before each test and
 * the update timer is stopped after it. Tests that need fixed steps stop the timer and call
 * updatePhysics themselves, steering through push, which tilts for one update and then levels the
 * device. The game's private fields are read and written by reflection under their names. The
 * screen is checked pixel by pixel against decoded drawables or small boxes.
 */
package net.zenrarel.android.fruitdrop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import java.lang.reflect.Field;
import java.util.Vector;

import net.zenrarel.android.fruitdrop.common.GameImage;
import net.zenrarel.android.fruitdrop.common.MusicManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Each feature of the game, played through the launcher activity as the Play runner plays it.
 * Where a test needs the fruit to fall in a set way, it stops the update timer and runs the
 * physics updates itself, steering with tilts as a player would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FruitDropGameTest {

	// Centres of the buttons on the intro screen and on the game-over panel (drawn at x 230)
	private static final String START = "tap 400 70", CREDITS = "tap 340 115", EXIT = "tap 240 205";
	private static final String PLAY_AGAIN = "tap 400 305", MENU = "tap 496 162";

	/**
	 * JUnit makes a new test instance for each test, so each test gets its own Play and screen.
	 */
	private final Play play = new Play();

	@Before
	public void launch() {
		play.launch();
	}

	@After
	public void stopTimer() {
		// Without this the daemon timer would keep calling updatePhysics after the test ends.
		play.game.stopUpdateTimer();
	}

	@Test
	public void launchShowsIntroScreen() throws Exception {
		// The wait runs the main looper and redraws the screen if the view asks, so the pixels
		// checked are current.
		play.run("wait 100");
		assertShows(R.drawable.selectscreen);
	}

	@Test
	public void creditsOpenOnTapAndCloseOnTap() throws Exception {
		play.run(CREDITS);
		play.run("wait 100");
		assertShows(R.drawable.credit);
		// The tap is away from every button, so it only closes the credits.
		play.run("tap 600 400");
		play.run("wait 100");
		assertShows(R.drawable.selectscreen);
	}

	@Test
	public void startBeginsGameWithFallingFruitAndNewFruitEvery3Seconds() throws Exception {
		play.run(START);
		// The explicit type argument or the int cast fixes the type that the generic field read
		// returns.
		assertTrue(this.<Boolean>field("ingame"));
		assertEquals(0, (int) field("score"));
		assertEquals(400, this.<GameImage>field("spriteWheel").getX());
		assertPlaying(R.raw.superbia);
		GameImage first = fruits().get(0);
		int y = first.getY();
		// 3500 ms covers one 3-second drop, so exactly one more fruit is expected.
		play.run("wait 3500");
		assertTrue(first.getY() > y);
		assertEquals(2, fruits().size());
		assertEquals(400, this.<GameImage>field("spriteBasket").getX());
		// The pixel at the start button no longer matches the intro image, so the intro screen is
		// gone.
		assertFalse(play.screen.getPixel(400, 70) == image(R.drawable.selectscreen).getPixel(400, 70));
	}

	@Test
	public void tiltSteersBasketTurnsWheelAndLeansBasket() throws Exception {
		play.run(START);
		play.run("tilt 100");
		play.run("wait 300");
		// A tilt of 100 held for 300 ms moves the basket right of its start at x 400.
		assertTrue(this.<Float>field("barrelX") > 400);
		int lean = field("basketFrame");
		assertTrue(lean >= 1 && lean <= 10);
		// The wheel cycles through its four frames, so it is watched until it leaves frame 0.
		boolean turned = false;
		for (int i = 0; i < 30 && !turned; i++) {
			turned = this.<Integer>field("wheelFrame") > 0;
			play.run("wait 10");
		}
		assertTrue(turned);
	}

	@Test
	public void missedFruitComesBackFasterAndCaughtFruitScores() throws Exception {
		startWithoutTimer();
		GameImage fruit = fruits().get(0);
		int speed = fruit.getSpeed()[1];
		missFruit(fruit);
		// A missed fruit goes back to y -20.
		assertEquals(-20, fruit.getY());
		assertTrue(fruit.getSpeed()[1] > speed);
		catchFruit(fruit);
		assertFalse(fruits().contains(fruit));
		assertEquals(10, (int) field("score"));
		assertEquals(244, (int) field("dropWidth"));
	}

	@Test
	public void wallEndsGameShowsPanelAndSavesHighScore() throws Exception {
		startWithoutTimer();
		catchFruit(fruits().get(0));
		hitWall();
		assertTrue(this.<Boolean>field("gameover"));
		// Screen pixel (235, 65) matching the score image's pixel (5, 5) puts the panel's top left
		// at (230, 60).
		assertEquals(play.screen.getPixel(235, 65), image(R.drawable.score).getPixel(5, 5));
		assertPlaying(R.raw.frigid_triumph);
		assertEquals(10, RuntimeEnvironment.getApplication().getSharedPreferences(FruitDropGame.SCORE_FILE, Context.MODE_PRIVATE).getInt("highscore", 0));

		// A second launch must read the saved high score back.
		play.launch();
		assertEquals(10, (int) field("highScore"));
	}

	@Test
	public void playAgainStartsGameThatMovesAndScores() throws Exception {
		startWithoutTimer();
		hitWall();
		play.run(PLAY_AGAIN);
		assertFalse(this.<Boolean>field("gameover"));
		GameImage fruit = fruits().get(0);
		int y = fruit.getY();
		play.run("wait 300");
		assertTrue(fruit.getY() > y);
		// The timer has moved the fruit; from here only catchFruit's own updates move it.
		play.game.stopUpdateTimer();
		catchFruit(fruit);
		assertEquals(10, (int) field("score"));
	}

	@Test
	public void menuGoesBackToIntroScreen() throws Exception {
		startWithoutTimer();
		hitWall();
		play.run(MENU);
		play.run("wait 100");
		assertShows(R.drawable.selectscreen);
	}

	@Test
	public void exitEndsProgram() throws Exception {
		System.setSecurityManager(Play.CATCH_EXIT);
		try {
			play.run(EXIT);
			// Reaching this line means System.exit was never called, since CATCH_EXIT turns it
			// into Play.Exit.
			throw new AssertionError("the program did not end");
		} catch (Play.Exit exit) {
			assertEquals(0, exit.status);
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void runScoresMoreAndShowsCountUntilMiss() throws Exception {
		startWithoutTimer();
		catchFruit(fruits().get(0));
		assertEquals(10, (int) field("score"));
		play.run("wait 100");
		// The box from (10, 5) to (60, 30) has no white pixel after one catch but has one after
		// two.
		assertFalse(white(play.screen, 10, 5, 60, 30));
		GameImage second = nextFruit();
		int speed = second.getSpeed()[1];
		catchFruit(second);
		int score = field("score");
		// The second catch adds between 10 + 2 × speed and 19 + 2 × speed to the first 10, so
		// speed 5 gives 30 to 39.
		assertTrue(score >= 20 + 2 * speed && score <= 29 + 2 * speed);
		play.run("wait 100");
		assertTrue(white(play.screen, 10, 5, 60, 30));
		missFruit(nextFruit());
		assertEquals(0, (int) field("timesInRow"));
	}

	@Test
	public void dropZoneWidensMoreSlowlyAndStopsAt80Percent() throws Exception {
		startWithoutTimer();
		// Each pair is the width set before a catch and the width expected after it: 400 grows by
		// 4, 560 by 2, and 640, which is 80% of the 800-pixel screen, stays put.
		int[][] widths = { { 400, 404 }, { 560, 562 }, { 640, 640 } };
		for (int[] width : widths) {
			set("dropWidth", width[0]);
			// The catch before may have emptied the list, so the next fruit is waited for.
			GameImage fruit = fruits().isEmpty() ? nextFruit() : fruits().get(0);
			catchFruit(fruit);
			assertEquals(width[1], (int) field("dropWidth"));
		}
		GameImage fruit = nextFruit();
		// A zone 640 wide centred on 800 runs from 80 to 720.
		assertTrue(fruit.getX() >= 80 && fruit.getX() < 720);
	}

	@Test
	public void tapThatClosesCreditsDoesNothingElse() throws Exception {
		System.setSecurityManager(Play.CATCH_EXIT);
		try {
			play.run(CREDITS);
			// CATCH_EXIT is set, so if the tap that closes the credits also hit exit, Play.Exit
			// would fail the test.
			play.run(EXIT);
			play.run(CREDITS);
			play.run(CREDITS);
		} finally {
			System.setSecurityManager(null);
		}
		assertFalse(this.<Boolean>field("credit"));
	}

	@Test
	public void collisionCountsBoxInsideWithSharedEdgeButNotTouchingBoxes() throws Exception {
		startWithoutTimer();
		// The fruit's hit box runs from its x + 4 to x + 20, the still basket's from its x to x + 30
		GameImage fruit = fruits().get(0);
		// The basket's box x + 20 to x + 50 only touches the fruit's right edge at x + 20, which
		// must not count.
		missFruit(fruit, fruit.getX() + 20);
		// The basket's box x - 26 to x + 4 only touches the fruit's left edge at x + 4.
		missFruit(fruit, fruit.getX() - 26);
		assertEquals(0, (int) field("score"));
		// The basket's box x + 4 to x + 34 holds the fruit's box and shares its left edge, which
		// must count.
		catchFruit(fruit, fruit.getX() + 4);
		GameImage next = nextFruit();
		// The basket's box x - 10 to x + 20 holds the fruit's box and shares its right edge.
		catchFruit(next, next.getX() - 10);
		assertFalse(fruits().contains(next));
	}

	/** Starts a game whose physics updates the test runs itself */
	private void startWithoutTimer() throws Exception {
		play.run(START);
		play.game.stopUpdateTimer();
	}

	private void catchFruit(GameImage fruit) throws Exception {
		catchFruit(fruit, fruit.getX());
	}

	/** The fruit must fall into the basket, which stands still at basketX */
	private void catchFruit(GameImage fruit, int basketX) throws Exception {
		moveBasketTo(basketX);
		// Updates run until the fruit leaves the list; a drop in y means it came back to the top
		// instead.
		for (int y = fruit.getY(); fruits().contains(fruit); y = fruit.getY()) {
			play.game.updatePhysics();
			assertTrue("the fruit fell past the basket", fruit.getY() >= y);
		}
	}

	private void missFruit(GameImage fruit) throws Exception {
		// The basket stands 100 pixels off, on the side toward the middle so it stays on the
		// screen.
		missFruit(fruit, fruit.getX() < 400 ? fruit.getX() + 100 : fruit.getX() - 100);
	}

	/** The basket stands still at basketX until the fruit comes back at the top */
	private void missFruit(GameImage fruit, int basketX) throws Exception {
		moveBasketTo(basketX);
		int y;
		do {
			y = fruit.getY();
			play.game.updatePhysics();
		} while (fruit.getY() >= y);
	}

	private void hitWall() throws Exception {
		// The speed aims the basket at x -10, left of the screen, in one update.
		push(-10 - this.<Float>field("barrelX"));
		play.run("wait 100");
	}

	/** Brings the basket to x and stops it there, with two physics updates */
	private void moveBasketTo(int x) throws Exception {
		// A speed equal to the distance lands the basket on x after one update; the second push
		// stops it there.
		push(x - this.<Float>field("barrelX"));
		push(0);
	}

	/** One tilt that gives the basket the speed, one physics update, then the device held level */
	private void push(float speed) throws Exception {
		float tipping = field("tipping");
		// The tilt is the speed change times tipping, so from basketSpeed 3 with tipping 2 a speed
		// of 0 needs tilt -6.
		play.run("tilt " + (speed - this.<Float>field("basketSpeed")) * tipping);
		play.game.updatePhysics();
		// The game keeps the latest event and reads it on each update, so a tilt left in place
		// would keep steering.
		play.run("tilt 0");
	}

	/** Waits for the fruit that the game drops every 3 seconds */
	private GameImage nextFruit() throws Exception {
		int count = fruits().size();
		// It polls up to 80 × 50 ms = 4 s, longer than one 3-second drop; if none comes, the last
		// fruit already there is returned.
		for (int i = 0; i < 80 && fruits().size() == count; i++) {
			Thread.sleep(50);
		}
		return fruits().lastElement();
	}

	private Vector<GameImage> fruits() throws Exception {
		return field("fruit");
	}

	private static boolean white(Bitmap bitmap, int left, int top, int right, int bottom) {
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				// Any single opaque white pixel in the box, right and bottom excluded, is enough.
				if (bitmap.getPixel(x, y) == 0xFFFFFFFF) {
					return true;
				}
			}
		}
		return false;
	}

	private void assertPlaying(int track) throws Exception {
		Field field = MusicManager.class.getDeclaredField("player");
		field.setAccessible(true);
		MediaPlayer player = (MediaPlayer) field.get(null);
		assertEquals(track, shadowOf(player).getSourceResId());
		// The track must be both playing and looping.
		assertTrue(player.isPlaying() && player.isLooping());
	}

	/** The screen shows the image, drawn at its size from the top left corner */
	private void assertShows(int id) {
		Bitmap image = image(id);
		// The sizes match Play's 800 × 480 screen; the image must be at least that large, or
		// getPixels throws.
		int[] shown = new int[800 * 480], expected = new int[800 * 480];
		play.screen.getPixels(shown, 0, 800, 0, 0, 800, 480);
		image.getPixels(expected, 0, 800, 0, 0, 800, 480);
		assertArrayEquals(expected, shown);
	}

	private static Bitmap image(int id) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception {
		Field field = FruitDropGame.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(play.game);
	}

	private void set(String name, int value) throws Exception {
		Field field = FruitDropGame.class.getDeclaredField(name);
		field.setAccessible(true);
		// setInt only works on int fields.
		field.setInt(play.game, value);
	}
}

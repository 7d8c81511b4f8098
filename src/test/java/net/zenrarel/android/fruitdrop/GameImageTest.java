/*
 * Checks GameImage's frame stepping and update timing on images that have no bitmap.
 */
package net.zenrarel.android.fruitdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import net.zenrarel.android.fruitdrop.common.GameImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameImageTest {

	@Test
	public void frameSteppingFallsBackToLastFrameAndClonesShareFrames() {
		GameImage fruit = new GameImage(null, 0, 0, 0, 0, 20, 20, 0, 0, 2);
		fruit.addSprite(null, 22, 0, 20, 20);
		GameImage clone = new GameImage(fruit, 5, 5, 0, 1);
		clone.addSprite(null, 44, 0, 20, 20);
		// The frame added through the clone counts for the original too, so their frames are
		// shared.
		assertEquals(3, fruit.getSpriteNumbers());
		fruit.setSpriteFrame(1);
		assertEquals(1, fruit.getSpriteFrame());
		// Frames 3 and -1 are out of range and give the last frame, 2.
		fruit.setSpriteFrame(3);
		assertEquals(2, fruit.getSpriteFrame());
		fruit.setSpriteFrame(-1);
		assertEquals(2, fruit.getSpriteFrame());

		GameImage plain = new GameImage((Bitmap) null, 0, 0, 0, 0);
		plain.setSpriteFrame(0);
		// With no frames the frame stays at -1.
		assertEquals(-1, plain.getSpriteFrame());
	}

	@Test
	public void updateFiresAfterGapOf1000BySpeedFromLastFiring() {
		GameImage still = new GameImage(null, 0, 0, 0, 0, 20, 20, 0, 0, 0);
		// Speed 0 never fires, however late.
		assertFalse(still.update(Long.MAX_VALUE));

		for (int speed : new int[] { 4, -4 }) {
			GameImage image = new GameImage(null, 0, 0, 0, 0, 20, 20, 0, 0, speed);
			assertFalse(image.update(251));
			// Speeds 4 and -4 fire alike at 252 and again 251 later at 503, but not one tick
			// earlier.
			assertTrue(image.update(252));
			assertFalse(image.update(502));
			assertTrue(image.update(503));
		}
	}
}

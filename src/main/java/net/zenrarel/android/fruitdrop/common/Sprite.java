package net.zenrarel.android.fruitdrop.common;

import android.graphics.Rect;

/*
 * One frame of a sprite sheet: where it lies in the sheet
 */
public class Sprite {

	private Rect rect;

	public Sprite(int x, int y, int width, int height) {
		rect = new Rect(x, y, x + width, y + height);
	}

	public Rect getRect() {
		return rect;
	}

	public int getSpriteWidth() {
		return rect.width();
	}

	public int getSpriteHeight() {
		return rect.height();
	}
}

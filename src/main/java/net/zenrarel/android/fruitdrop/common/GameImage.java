package net.zenrarel.android.fruitdrop.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

public class GameImage {

	//X Y position
	private int x, y;

	//Sprite holder, if any
	private ArrayList<Sprite> spriteHolder = new ArrayList<Sprite>();

	//Speed values for positon of image
	private int[] speed = new int[2];

	//Sprite values.
	private long spriteSpeed;
	private Bitmap spriteImage;
	private long frameTicker = 1;
	private int spriteFrame = 0;

	/*
	 * A regular image
	 */
	public GameImage (Bitmap sprite, int x, int y, int xSpeed, int ySpeed) {
		//image that is used
		this.spriteImage = sprite;

		//Initial position on screen
		this.x = x;
		this.y = y;

		//Position move speed, if equal 0 then no movement occur
		speed[0] = xSpeed;
		speed[1] = ySpeed;
	}

	/*
	 * A sprite image, that is flip flopping between images
	 * when updated, with given speed
	 */
	public GameImage (Bitmap sprite, int x, int y, int sprite_x, int sprite_y, int sprite_width, int sprite_height,
			int xSpeed, int ySpeed, long spriteSpeed) {
		//First frame is start position, begins from 0
		spriteHolder.add(new Sprite(sprite_x, sprite_y, sprite_width, sprite_height));

		//image that is used
		this.spriteImage = sprite;

		//Initial position on screen
		this.x = x;
		this.y = y;

		//Position move speed, if equal 0 then no movement occur
		speed[0] = xSpeed;
		speed[1] = ySpeed;

		//time for change of frames witch is same as image change speed
		this.spriteSpeed = spriteSpeed;
	}

	/*
	 * Cloning GameImage object
	 */
	public GameImage (GameImage gi, int x, int y, int xSpeed, int ySpeed) {
		// The clone shares the same frame list, so addSprite on either object adds the frame to
		// both. Ticker and frame index are copied values.
		this.spriteHolder = gi.spriteHolder;
		this.spriteImage = gi.spriteImage;
		this.spriteSpeed = gi.spriteSpeed;
		this.frameTicker = gi.frameTicker;
		this.spriteFrame = gi.spriteFrame;

		//Initial position on screen
		this.x = x;
		this.y = y;

		//Position move speed, if equal 0 then no movement occur
		speed[0] = xSpeed;
		speed[1] = ySpeed;
	}

	/*
	 * Cloning GameImage object same as above, but spriteSpeed can be set
	 */
	public GameImage (GameImage gi, int x, int y, int xSpeed, int ySpeed, int spriteSpeed) {
		this.spriteHolder = gi.spriteHolder;
		this.spriteImage = gi.spriteImage;
		this.frameTicker = gi.frameTicker;
		this.spriteFrame = gi.spriteFrame;
		this.spriteSpeed = spriteSpeed;

		//Initial position on screen
		this.x = x;
		this.y = y;

		//Position move speed, if equal 0 then no movement occur
		speed[0] = xSpeed;
		speed[1] = ySpeed;
	}


	/*==============================================================
	 * Methods
	 *==============================================================*/

	/*
	 * Get X
	 */
	public int getX() {
		return x;
	}

	/*
	 * Set X
	 */
	public void setX(int x) {
		this.x = x;
	}

	/*
	 * Get Y
	 */
	public int getY() {
		return y;
	}

	/*
	 * Set Y
	 */
	public void setY(int y) {
		this.y = y;
	}


	public ArrayList<Sprite> getSpriteHolder() {
		return spriteHolder;
	}

	public void setSpriteHolder(ArrayList<Sprite> spriteHolder) {
		this.spriteHolder = spriteHolder;
	}

	/*
	 * Get image movement speed
	 */
	public int[] getSpeed() {
		// The internal array is returned, so writes through it change this image's speed.
		return speed;
	}

	/*
	 * Set image movement speed
	 */
	public void setSpeed(int xSpeed, int ySpeed) {
		speed[0] = xSpeed;
		speed[1] = ySpeed;
	}

	/*
	 * Set sprite speed
	 */
	public void setSpriteSpeed(int speed) {
		spriteSpeed = speed;
	}

	public float getSpriteSpeed() {
		return spriteSpeed;
	}

	public int getSpriteFrames() {
		return spriteHolder.size();
	}


	/*
	 * Adding new sprite to image
	 */
	public void addSprite(Bitmap sprite, int sprite_x, int sprite_y, int sprite_width, int sprite_height) {

		//Add next sprite frame in image
		spriteHolder.add(new Sprite(sprite_x, sprite_y, sprite_width, sprite_height));
	}


	/*
	 * Get number of sprites in a single image
	 */
	public int getSpriteNumbers() {
		return spriteHolder.size();
	}

	public void setSpriteFrame(int id) {
		// An out-of-range id falls back to the last frame, and an empty list sets it to -1.
		if (id >= spriteHolder.size() || id < 0) {
			spriteFrame = spriteHolder.size() - 1;
		} else {
			spriteFrame = id;
		}
	}

	public int getSpriteFrame() {
		return spriteFrame;
	}

	/*
	 * Draw current image
	 */
	public void draw(Canvas c, Paint p) {
		c.drawBitmap(spriteImage, null,  new Rect(x,	y, x + spriteImage.getWidth(), y + spriteImage.getHeight()), p);
		// A new Paint leaves the caller's paint unchanged. The marker is 14 px wide and 1 px tall,
		// centred on x, 20 px below y.
		p = new Paint();
		p.setARGB(180, 255, 0 , 0);
		c.drawRect(x - 7, y + 20, x + 7, y + 21, p);
	}

	/*
	 * Same as draw but here we only draw current sprite frame
	 */
	public void draw(Canvas c, Paint p, int frame) {
		// frame must be a valid index into spriteHolder. The frame is drawn at its own size,
		// unscaled.
		c.drawBitmap(spriteImage, spriteHolder.get(frame).getRect(),  new Rect(x,	y, x + spriteHolder.get(frame).getSpriteWidth(), y + spriteHolder.get(frame).getSpriteHeight()), p);
	}

	/*
	 * For debugging or testing the current sprite within the image
	 */
	public void drawDebug(Canvas c, Paint p, int frame) {
		//Draw the whole sprite sheet
		c.drawBitmap(spriteImage, 0, 0, null);

		//Draw sprite frame border
		p = new Paint();
		p.setARGB(100, 0, 255 , 0);
		c.drawRect(spriteHolder.get(frame).getRect(), p);
	}

	/*
	 * Checks whether it is time to show the next sprite frame
	 */
	public boolean update(long gameTime)  {
		//Track when last frame was displayed
		boolean newFrame = false;

		// A zero spriteSpeed turns animation off and keeps 1000 / spriteSpeed from dividing by
		// zero. The gap is integer division, so spriteSpeed 4 gives 1000 / 4 = 250, and a frame
		// fires only once gameTime is more than 250 past frameTicker. A negative speed gives the
		// same gap as a positive one.
		if (spriteSpeed != 0) {
			//when to show next frame
			if (gameTime > frameTicker + Math.abs((1000 / spriteSpeed))) {
				// The next gap counts from the call that fired, not from the ideal frame time.
				frameTicker = gameTime;
				newFrame = true;
			}
		}

		return newFrame;
	}
}

/*
 * A tilt-controlled catching game drawn on a custom view. Touch events switch between the intro,
 * credit, play and game-over screens, held in boolean flags, and paint draws whichever screen they
 * select. updatePhysics, driven by the base class with the period set in the constructors, turns
 * accelerometer readings into basket speed, moves the wheel and basket sprites, drops fruit,
 * detects catches and adds score. A Timer task adds fruit to the shared Vector and raises
 * newFruit, which updatePhysics answers by scheduling the next drop. initialize loads the images
 * and fruitKinds that GameStart needs, and gameOver keeps the best score in SharedPreferences.
 */
package net.zenrarel.android.fruitdrop;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import net.zenrarel.android.fruitdrop.common.GameImage;
import net.zenrarel.android.fruitdrop.common.MusicManager;

/**
 * Simple Fruit drop game.
 * The user have to move and tip the basket to catch the fruit
 */
public class FruitDropGame extends ArcadeGame {

	/**
	 * Screen flags: onTouchEvent checks credit, then gameover, then the menu. gameOver sets
	 * gameover without clearing ingame, so paint still reaches playGame, which draws the popup.
	 */
	private boolean ingame = false;
	private boolean credit = false;
	private boolean gameover = false;
	/**
	 * Read from the view in initialize; until then they stay 0.
	 */
	private int width = 0;
	private int height = 0;
	private int score;
	private int highScore;
	private int lifes;
	/**
	 * Horizontal span centred on width/2 where fruit appear; reset to 30% of width per game and
	 * widened by catches.
	 */
	private int dropWidth;
	/**
	 * Consecutive catches, used as the score multiplier; any fruit reaching the bottom resets it
	 * to 0.
	 */
	private int timesInRow;
	private int wheelFrame; // Current wheel frame
	private int basketFrame; // Current basket moving picture
	/**
	 * Shared by the update path and the CreateFruit timer thread; Vector's methods lock but its
	 * iterators do not, hence the caught ConcurrentModificationException below.
	 */
	private Vector<GameImage> fruit = new Vector<GameImage>();
	private GameImage mLemon, mOrange, mApple, mGrapes, mBananas, mStrawberry, mPinapple, mBasket, spriteWheel, spriteBasket;
	/**
	 * Position of the wheel; GameStart resets it to (width/2, 430), and the basket sprite is
	 * placed relative to it.
	 */
	private Float barrelX = (float) 0;
	private Float barrelY = (float) 440;
	/**
	 * Integrates tilt: each update adds the accelerometer y value divided by tipping.
	 */
	private float basketSpeed;
	/**
	 * Divisor for tilt, 200 at game start and cut by 5% per catch, so the same tilt speeds the
	 * basket up more; after ten catches it is about 119.7.
	 */
	private float tipping;
	private Paint mFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mScoreFontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap mFruits, mBackground, mCredit, mGameOver, mSelectScreen, mSprite;
	private Paint mBitmapPaint = new Paint();
	private Paint mBitmapPaintDebug = new Paint();
	/**
	 * Raised by GameStart and CreateFruit; updatePhysics clears it and schedules the next drop, so
	 * only one drop timer is pending at a time.
	 */
	private boolean newFruit = false;
	private Typeface mScoreFont;
	private HashMap<Integer, GameImage> fruitKinds;
	private Timer fruitDropTimer;
	private Context mContext;
	public static final String SCORE_FILE = "FruitDropFile";
	SharedPreferences score_save;
	/**
	 * Handed to setUpdatePeriod in both constructors.
	 */
	private static final long UPDATE_DELAY = 32;
	
	public FruitDropGame(Context context) {
		super(context);
		mContext = context;
		super.setUpdatePeriod(UPDATE_DELAY);
	}
	public FruitDropGame(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		super.setUpdatePeriod(UPDATE_DELAY);
    }
	
	@Override
    public boolean onTouchEvent(final MotionEvent event) {
		// Coordinates are truncated to int and compared against fixed pixel rectangles below.
		int tx = (int)event.getX();
		int ty = (int)event.getY();
		Log.d("onTouchEvent", "Nu tryckte du X: "+ tx +" Y: "+ ty);
		
		// On the credit screen any finger release returns to the menu.
		if(credit && event.getAction() == MotionEvent.ACTION_UP) {
			credit = false;
			return true;
		}
		
		// Game over score page buttons
		if(gameover && event.getAction() == MotionEvent.ACTION_UP) {
			// x is the left edge of the centred game-over image, computed as playGame draws it
			// with top 60, so button bounds are offsets inside that image; edges are exclusive.
			int x = width/2-mGameOver.getWidth()/2, y=60;
			if( tx > x+21 && tx < (x + 319) && ty > y+211 && ty < y+278) {
				gameover = false;
				ingame = true;
				GameStart();
			} 
			if( tx > x+207 && tx < (x + 326) && ty > y+84 && ty < y+121) {
				gameover = false;
				ingame = false;
			} 
			// Consumes every release while game over, so the menu buttons below cannot react
			// behind the popup.
			return true;
		}
		
		// Menu buttons use fixed screen coordinates and react only to ACTION_UP.
		if(!ingame && !credit && event.getAction() == MotionEvent.ACTION_UP) {
			// startbutton
	        if (tx >288 && tx < 510 && ty > 53 && ty < 90) {
	                Log.i("onToucheEvent", "Start Button");
	                ingame = true;
	    			GameStart();
	        } 
	        // creditbutton
	        if (tx > 266 && tx < 415 && ty > 100 && ty < 133) {
                Log.i("onToucheEvent", "Credit Button");
                credit = true;
	        } 
	        // exitbutton
	        if (tx > 192 && tx < 286 && ty > 188 && ty < 220) {
                Log.i("onToucheEvent", "Exit Button");
				System.exit( 0 );
	        } 
		}

		return true;
	}
	
	/**
	 * The game-over popup is drawn by playGame, since ingame stays true after gameOver.
	 */
	public void paint(Canvas g) {
		if(ingame) {
			playGame(g);
		} else {
			if(credit)
				credit(g);
			else
				showIntroScreen(g);	
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Children are drawn first so the game screen is painted over them.
		super.dispatchDraw(canvas);
		paint(canvas);
	}

	@Override
	protected boolean gameOver() {
		// The stored high score is written only when beaten; then the update timer and pending
		// drop are stopped and the fruit list emptied so a restart begins clean.
		if(score > highScore) {
			highScore = score;
			SharedPreferences.Editor editor = score_save.edit();
			editor.putInt("highscore", score);
			editor.commit();
		}
		gameover = true;
		stopUpdateTimer();
		fruitDropTimer.cancel();
		fruit.clear();
		MusicManager.start( mContext, 0, true);
		return false;
	}

	@Override
	protected long getScore() {
		return 0;
	}

	@Override
	protected void initialize() {
		// Both paints share the asset font at size 30; the score paint is right-aligned, so its x
		// marks where the number ends.
		mScoreFont = Typeface.createFromAsset(getContext().getAssets(), "font.ttf");
		mFontPaint.setTypeface(mScoreFont);
		mFontPaint.setTextSize(30);
		mFontPaint.setColor(0xFFFFFFFF);
		
		mScoreFontPaint.setTypeface(mScoreFont);
		mScoreFontPaint.setTextSize(30);
		mScoreFontPaint.setColor(0xFFFFFFFF);
		mScoreFontPaint.setTextAlign(Paint.Align.RIGHT);
		
		score_save = mContext.getSharedPreferences(SCORE_FILE, Context.MODE_PRIVATE);
		highScore = score_save.getInt("highscore", 0);
		
		// If this runs before layout, width and height are 0 and so is dropWidth.
		width = this.getWidth();
		height = this.getHeight();
		score = 0;
		lifes = 3;
		timesInRow = 0;
		dropWidth = (int)(width * 0.30);
		mBitmapPaintDebug.setARGB(200,255,0,0);
		
		mBackground = getImage(R.drawable.background);
		mCredit = getImage(R.drawable.credit);
		mGameOver = getImage(R.drawable.score);
		mSelectScreen = getImage(R.drawable.selectscreen);
		
		mFruits = getImage(R.drawable.fruits);
		// Each fruit takes one row of four 20x20 frames from the fruits sheet, frames 22 px apart;
		// the row offset tells the kinds apart.
		mOrange = new GameImage(mFruits, 0, 0, 0, 0, 20, 20, 0, 0, 2);
		mOrange.addSprite(mFruits, 22, 0, 20, 20);
		mOrange.addSprite(mFruits, 44, 0, 20, 20);
		mOrange.addSprite(mFruits, 66, 0, 20, 20);
		
		mLemon = new GameImage(mFruits, 0, 0, 0, 23, 20, 20, 0, 0, 2);
		mLemon.addSprite(mFruits, 22, 23, 20, 20);
		mLemon.addSprite(mFruits, 44, 23, 20, 20);
		mLemon.addSprite(mFruits, 66, 23, 20, 20);
		
		mApple = new GameImage(mFruits, 0, 0, 0, 46, 20, 20, 0, 0, 2);
		mApple.addSprite(mFruits, 22, 46, 20, 20);
		mApple.addSprite(mFruits, 44, 46, 20, 20);
		mApple.addSprite(mFruits, 66, 46, 20, 20);

		mGrapes = new GameImage(mFruits, 0, 0, 0, 69, 20, 20, 0, 0, 2);
		mGrapes.addSprite(mFruits, 22, 69, 20, 20);
		mGrapes.addSprite(mFruits, 44, 69, 20, 20);
		mGrapes.addSprite(mFruits, 66, 69, 20, 20);
		
		mBananas = new GameImage(mFruits, 0, 0, 0, 92, 20, 20, 0, 0, 2);
		mBananas.addSprite(mFruits, 22, 92, 20, 20);
		mBananas.addSprite(mFruits, 44, 92, 20, 20);
		mBananas.addSprite(mFruits, 66, 92, 20, 20);

		mStrawberry = new GameImage(mFruits, 0, 0, 0, 115, 20, 20, 0, 0, 2);
		mStrawberry.addSprite(mFruits, 22, 115, 20, 20);
		mStrawberry.addSprite(mFruits, 44, 115, 20, 20);
		mStrawberry.addSprite(mFruits, 66, 115, 20, 20);

		mBasket = new GameImage(mFruits, 0, 0, 0, 138, 20, 20, 0, 0, 2);
		mBasket.addSprite(mFruits, 22, 138, 20, 20);
		mBasket.addSprite(mFruits, 44, 138, 20, 20);
		mBasket.addSprite(mFruits, 66, 138, 20, 20);

		mPinapple = new GameImage(mFruits, 0, 0, 0, 166, 20, 20, 0, 0, 2);
		mPinapple.addSprite(mFruits, 22, 166, 20, 20);
		mPinapple.addSprite(mFruits, 44, 166, 20, 20);
		mPinapple.addSprite(mFruits, 66, 166, 20, 20);
		
		// Keys 0 to 7; GameStart draws keys 0 to 2, CreateFruit any key.
		fruitKinds = new HashMap<Integer, GameImage>();
		fruitKinds.put(0, mOrange);
		fruitKinds.put(1, mLemon);
		fruitKinds.put(2, mApple);
		fruitKinds.put(3, mGrapes);
		fruitKinds.put(4, mBananas);
		fruitKinds.put(5, mStrawberry);
		fruitKinds.put(6, mBasket);
		fruitKinds.put(7, mPinapple);
		
		mSprite = getImage(R.drawable.sprite);
		
		// Four 31x31 wheel frames in a row at y 329 of the sprite sheet.
		spriteWheel = new GameImage(mSprite, width/2, 430, 0, 329, 31, 31, 0, 0, 1);
		spriteWheel.addSprite(mSprite, 32, 329, 31, 31);
		spriteWheel.addSprite(mSprite, 63, 329, 31, 31);
		spriteWheel.addSprite(mSprite, 94, 329, 31, 31);
		wheelFrame = 0;

		// 21 basket frames in all: index 0 upright, 1 to 10 for positive speeds and 11 to 20 for
		// negative ones, matching the mapping in updatePhysics.
		spriteBasket = new GameImage(mSprite, width/2, 430, 0, 0, 30, 45, 0, 0, 3);

		spriteBasket.addSprite(mSprite, 31, 0, 32, 46);
		spriteBasket.addSprite(mSprite, 63, 0, 35, 47);
		spriteBasket.addSprite(mSprite, 98, 0, 35, 47);

		spriteBasket.addSprite(mSprite, 0, 46, 39, 48);
		spriteBasket.addSprite(mSprite, 40, 48, 40, 46);
		spriteBasket.addSprite(mSprite, 79, 48, 41, 47);

		spriteBasket.addSprite(mSprite, 0, 94, 42, 46);
		spriteBasket.addSprite(mSprite, 43, 95, 44, 44);
		spriteBasket.addSprite(mSprite, 88, 95, 43, 44);

		spriteBasket.addSprite(mSprite, 0, 139, 44, 43);
		spriteBasket.addSprite(mSprite, 127, 49, 33, 46);
		spriteBasket.addSprite(mSprite, 44, 139, 35, 47);
		spriteBasket.addSprite(mSprite, 79, 139, 38, 49);
		spriteBasket.addSprite(mSprite, 117, 139, 39, 48);

		spriteBasket.addSprite(mSprite, 0, 188, 42, 47);
		spriteBasket.addSprite(mSprite, 42, 187, 43, 48);
		spriteBasket.addSprite(mSprite, 85, 188, 43, 47);

		spriteBasket.addSprite(mSprite, 0, 236, 44, 45);
		spriteBasket.addSprite(mSprite, 44, 235, 45, 44);
		spriteBasket.addSprite(mSprite, 89, 234, 46, 45);
		basketFrame = 0;
		
	}
	
	public void showIntroScreen(Canvas canvas) {
		canvas.drawBitmap(mSelectScreen, 0, 0, mBitmapPaint);
	}

	public void credit(Canvas canvas) {
		// Stretched to a fixed 800x480, not to the view size.
		canvas.drawBitmap(mCredit, null, new RectF(0,0,800,480), mBitmapPaint);
	}
	
	/**
	 * Resets per-game state and adds the first fruit. The Timer made here is only a placeholder:
	 * updatePhysics cancels it when it sees newFruit.
	 */
	public void GameStart() {
		basketSpeed = 0;
		tipping = 200;
		newFruit = true;
		mScoreFontPaint.setTextSize(30);
		score = 0;
		timesInRow = 0;
		 dropWidth = (int)(width * 0.3);
		lifes = 3;
		fruitDropTimer = new Timer();
		// x is drawn from the drop span: with width 800, dropWidth is 240 and x runs from 280 to
		// 519; the last argument is a random 1 to 3.
		fruit.add(new GameImage(fruitKinds.get((int)(Math.random() * 3)), width/2-(dropWidth/2) + (int)(Math.random()*dropWidth), -20, 0, (int)(Math.random() * 3 + 1)) );
		barrelX = (float) (width/2);
		barrelY = (float) 430;
		
		MusicManager.start( mContext, 1, true);
		startUpdateTimer();
	}
	
	public void playGame(Canvas canvas) {
		// The background is stretched to 800x480, while game logic uses the view's width.
		canvas.drawBitmap(mBackground, null, new RectF(0,0,800,480), mBitmapPaint);
		canvas.drawText("Score:", 580, 30, mFontPaint);
		canvas.drawText(""+score, 790, 30, mScoreFontPaint);

		// Game over pop up window
		if(!gameover) {
			if(timesInRow > 1) canvas.drawText("X"+timesInRow, 10, 30, mFontPaint); 

			// The wheel at x 0 or below, or with x+20 at the right edge, ends the game from inside
			// the draw pass.
			if(barrelX <= 0 || (barrelX+20) >= width){
				gameOver();
			}

			// A concurrent change stops this frame's fruit drawing early; the next frame draws
			// again.
			try {
				Iterator<GameImage> it = fruit.iterator();
				while(it.hasNext()) {
					GameImage gi = it.next();
					gi.draw(canvas, mBitmapPaint, gi.getSpriteFrame());
				}
			} catch (ConcurrentModificationException e) {
				Log.i("playGame", "Whoops, something happend");
			}
			
			spriteWheel.draw(canvas, mBitmapPaint, wheelFrame);
			spriteBasket.draw(canvas, mBitmapPaint, basketFrame);

		} else {
			int x = width/2-mGameOver.getWidth()/2;
			canvas.drawBitmap(mGameOver, null, new Rect(x,60,mGameOver.getWidth()+x,mGameOver.getHeight()+60), mBitmapPaint);
			// Text size changes each frame; GameStart sets it back to 30 for the score.
			mScoreFontPaint.setTextSize(50);
			canvas.drawText(""+score,x + 177 , 245, mScoreFontPaint);
			mScoreFontPaint.setTextSize(20);
			canvas.drawText(""+highScore, x + 315, 246, mScoreFontPaint);
		}
	}
	
	@Override
	protected void updatePhysics() {
		// Readings are taken under the same lock as the events field in the base class. Example: a
		// y value of 2.0 with tipping 200 adds 0.01 to the speed per update.
		if (events != null) {
            synchronized (this) {
                switch (events.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                	basketSpeed += (events.values[1])/tipping;
                    break;
                }
            }
        }
		
		barrelX += basketSpeed;
		spriteWheel.setX(barrelX.intValue());

		// Wheel animation speed scales with basket speed: 0.5 gives 25.
		spriteWheel.setSpriteSpeed((int)(basketSpeed * 50));

		// The frame advances when update reports it is due and wraps to 0 after the last.
		if(spriteWheel.update(System.currentTimeMillis())){
			if(wheelFrame < spriteWheel.getSpriteNumbers() - 1) {
				wheelFrame++;
			} else {
				wheelFrame = 0;
			}
		}
		
		// The int cast truncates toward zero, so speeds from -0.99 to 0.99 all show the upright
		// frame. Example: 4.7 maps to frame 4, drawn 11 px right and 35 px above the wheel; the
		// offset grows with speed to lean the basket.
		if((int)basketSpeed == 0) {
			basketFrame = 0;
			spriteBasket.setX(barrelX.intValue());
			spriteBasket.setY(barrelY.intValue()-36);
		} else if ((int)basketSpeed == 1){
			basketFrame = 1;
			spriteBasket.setX(barrelX.intValue()+3);
			spriteBasket.setY(barrelY.intValue()-36);
		} else if ((int)basketSpeed == 2){
			basketFrame = 2;
			spriteBasket.setX(barrelX.intValue()+6);
			spriteBasket.setY(barrelY.intValue()-35);
		} else if((int)basketSpeed == 3) {
			basketFrame = 3;
			spriteBasket.setX(barrelX.intValue()+9);
			spriteBasket.setY(barrelY.intValue()-35);
		} else if((int)basketSpeed == 4) {
			basketFrame = 4;
			spriteBasket.setX(barrelX.intValue()+11);
			spriteBasket.setY(barrelY.intValue()-35);
		} else if((int)basketSpeed == 5) {
			basketFrame = 5;
			spriteBasket.setX(barrelX.intValue()+13);
			spriteBasket.setY(barrelY.intValue()-35);
		} else if((int)basketSpeed == 6) {
			basketFrame = 6;
			spriteBasket.setX(barrelX.intValue()+15);
			spriteBasket.setY(barrelY.intValue()-34);
		} else if((int)basketSpeed == 7) {
			basketFrame = 7;
			spriteBasket.setX(barrelX.intValue()+17);
			spriteBasket.setY(barrelY.intValue()-34);
		} else if((int)basketSpeed == 8) {
			basketFrame = 8;
			spriteBasket.setX(barrelX.intValue()+19);
			spriteBasket.setY(barrelY.intValue()-34);
		} else if((int)basketSpeed == 9) {
			basketFrame = 9;
			spriteBasket.setX(barrelX.intValue()+21);
			spriteBasket.setY(barrelY.intValue()-33);
		} else if((int)basketSpeed >= 10) {
			basketFrame = 10;
			spriteBasket.setX(barrelX.intValue()+23);
			spriteBasket.setY(barrelY.intValue()-32);
		} else if ((int)basketSpeed == -1){
			basketFrame = 11;
			spriteBasket.setX(barrelX.intValue()-3);
			spriteBasket.setY(barrelY.intValue()-36);
		} else if ((int)basketSpeed == -2){
			basketFrame = 12;
			spriteBasket.setX(barrelX.intValue()-6);
			spriteBasket.setY(barrelY.intValue()-35);
		} else if((int)basketSpeed == -3) {
			basketFrame = 13;
			spriteBasket.setX(barrelX.intValue()-9);
			spriteBasket.setY(barrelY.intValue()-35);
		} else if((int)basketSpeed == -4) {
			basketFrame = 14;
			spriteBasket.setX(barrelX.intValue()-11);
			spriteBasket.setY(barrelY.intValue()-35);
		} else if((int)basketSpeed == -5) {
			basketFrame = 15;
			spriteBasket.setX(barrelX.intValue()-13);
			spriteBasket.setY(barrelY.intValue()-35);
		} else if((int)basketSpeed == -6) {
			basketFrame = 16;
			spriteBasket.setX(barrelX.intValue()-15);
			spriteBasket.setY(barrelY.intValue()-34);
		} else if((int)basketSpeed == -7) {
			basketFrame = 17;
			spriteBasket.setX(barrelX.intValue()-17);
			spriteBasket.setY(barrelY.intValue()-34);
		} else if((int)basketSpeed == -8) {
			basketFrame = 18;
			spriteBasket.setX(barrelX.intValue()-19);
			spriteBasket.setY(barrelY.intValue()-34);
		} else if((int)basketSpeed == -9) {
			basketFrame = 19;
			spriteBasket.setX(barrelX.intValue()-21);
			spriteBasket.setY(barrelY.intValue()-33);
		} else if((int)basketSpeed <= -10) {
			basketFrame = 20;
			spriteBasket.setX(barrelX.intValue()-23);
			spriteBasket.setY(barrelY.intValue()-32);
		}
		
		// The fruit list may be changed by the timer thread while iterating
		try {

			// A fruit past height-20 restarts at the top at a new x in the drop span, its fall
			// speed raised by 1 or 2 while below 8 (7 becomes 8 or 9, then stays), its animation
			// set to twice the fall speed, and the catch run ends.
			Iterator<GameImage> it = fruit.iterator();
			GameImage gi;
			while(it.hasNext()) {
				gi = it.next();
				gi.setY(gi.getY()+gi.getSpeed()[1]);
				if(gi.getY() > (height -20)) {
					gi.setY(-20);
					gi.setX(width/2-(dropWidth/2) + (int)(Math.random()*dropWidth));
					if(gi.getSpeed()[1] < 8) {
						gi.setSpeed(0, gi.getSpeed()[1]+(int)((Math.random()*2) + 1));
					}
					gi.setSpriteSpeed(gi.getSpeed()[1]*2);
					timesInRow = 0;
				}
				// A 16x10 box inset into the fruit is tested against a 10 px strip at the top of
				// the basket, as wide as its current frame.
				if(collisionDetection(gi.getX()+4, gi.getY()+10, 16, 10, spriteBasket.getX(), spriteBasket.getY(), spriteBasket.getSpriteHolder().get(basketFrame).getSpriteWidth(), 10)) {// fruit hits the basket
					addScore(gi.getSpeed()[1]);
					// Removing through the iterator keeps this thread's own change from breaking
					// the loop.
					it.remove();
					tipping*=0.95F;
					timesInRow++;
					// The span widens 2% per catch below 40% of width, 1% below 60%, 0.5% below
					// 80%, then stops; with width 800, 240 becomes 244.
					if(dropWidth < (width * 0.4)) {
						dropWidth = (int)(dropWidth*1.02);
					}else if(dropWidth < (width * 0.6)) {
						dropWidth = (int)(dropWidth*1.01);
					} else if(dropWidth < (width * 0.8)) {
						dropWidth = (int)(dropWidth*1.005);
					}
				} 

				// Sprite flow
				if(gi.update(System.currentTimeMillis())){
					if(gi.getSpriteFrame() < gi.getSpriteNumbers() - 1) {
						gi.setSpriteFrame(gi.getSpriteFrame()+1);
					} else {
						gi.setSpriteFrame(0);
					}
				}
			}
		} catch (ConcurrentModificationException e) {
			Log.i("playGame", "Whoops, something happend");
		}
		
		// schedule a new fruit after the previous one was added
		if(newFruit && ingame) {
			// java.util.Timer delays are in milliseconds, so the next fruit appears 3 s after the
			// last spawn.
			newFruit = false;
			// The timer before, or the one GameStart made, is cancelled so its thread ends; a daemon
			// timer does not keep the process alive on exit.
			fruitDropTimer.cancel();
			fruitDropTimer = new Timer("more Fruite", true);
			fruitDropTimer.schedule(new CreateFruit(), 3000);
		}

		
	}
	
	/**
	 * Example: fruit at x 100 and width 16 against a basket at x 110 and width 30 gives 100 < 110
	 * and 116 > 110, an overlap on x.
	 */
	private boolean collisionDetection(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// On each axis the boxes overlap when an edge of the first lies strictly inside the second,
		// or the first lies inside it, edges shared; boxes that only touch do not count.
		if(((x1 < x2 && x1+w1 > x2) || (x1 < x2+w2 && x1+w1 > x2+w2) || (x1 >= x2 && x1+w1 <= x2+w2)) 
				&& ((y1 < y2 && y1+h1 > y2) || (y1 < y2+h2 && y1+h1 > y2+h2) || (y1 >= y2 && y1+h1 <= y2+h2))) {
			return true;
		}
		return false;
	}

	
	// Add score, multiplied by the number of fruits caught in a row
	private void addScore(int speed) {
		// Java precedence multiplies only the random-plus-speed part by timesInRow, and timesInRow
		// is raised after this call, so the first catch of a run scores a flat 10. Example: speed
		// 3, random 0.5, timesInRow 2 gives 10 + (int)(5 + 6) * 2 = 32.
		score += 10 + (int)((Math.random() * 10) + (speed*2))*timesInRow;
	}
	
	// Timer task to add new fruit to the game
	private class CreateFruit extends TimerTask {
		/**
		 * Runs on the timer's own thread. newFruit is set before the fruit is added, so
		 * updatePhysics can schedule the next drop even before this fruit shows.
		 */
		public void run() {
			newFruit = true;
			// Spawns draw from all eight fruitKinds keys, while the opening fruit in GameStart uses
			// only keys 0 to 2.
			fruit.add(new GameImage(fruitKinds.get((int)(Math.random() * 8)), width/2-(dropWidth/2) + (int)(Math.random()*dropWidth), -20, 0, (int)(Math.random() * 3 + 1)));
		}
	}

}

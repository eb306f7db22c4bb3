/*
 * Runs a tap-the-fly game as a view over a grid of square cells sized from the display. A
 * background Game thread drops a Flie into a random free cell after each random delay. Touches on
 * release score a hit or a miss, and flies that leave report through mHandler, which frees their
 * cell and costs a point; all three paths share the mFlies grid and the score counters. setScreen
 * must run before drawing or play, and setStatus and setHandler before play.
 */
package no.ob.flies;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class FliesPanel extends View {
	private static final int MISSTIME = 300;
	
	public static final double FIXTIME = 400;
	public static final double RNDTIME = 1000;
	
	/**
	 * Random part of the landing delay in ms, set by setIntensity and reread by the Game thread
	 * before every sleep.
	 */
	public double mNewTime;
	
	public static final long LANDTIME = 70;
	protected static final long FLOWNTIME = 120;
	private static final int SQUARE = 80;
	
	private int mSquare;
	
	private int mRows;
	private int mColumns;
	private Flie[][] mFlies;
	private Vibrator mVibrator;
	private TextView mStatus;

	private int mPoints = 0;
	private Thread mGame = null;
	protected int mFlown = 0;
	private int mMisses = 0;
	private int mHits = 0;
	private int mNbr = 10;
	private Handler mEndHandler;
	public int mDefaultFlies;
	
	// Constructor
	public FliesPanel(Context context) {
		super(context);
		init(context);
	}

	public FliesPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FliesPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void setScreen(Display disp) {
		
		try {
			DisplayMetrics dm = new DisplayMetrics();
			disp.getMetrics(dm);
			// Height kept free for other views, 150 dp in pixels; e.g. density 2.0, densityDpi 320
			// and 720x1280 give fudge 300, squares of 160, rows (1280-300)/160 = 6 and columns
			// 720/160 = 4.
			int fudge = (int)(150 * dm.density);
			if (dm.densityDpi > 200) {
				mSquare = SQUARE * 2;	
				mRows = (disp.getHeight() - fudge)/mSquare;
			} else {
				mSquare = SQUARE;	
				mRows = (disp.getHeight() - fudge)/mSquare;
			}
			mColumns = disp.getWidth()/mSquare;
			mFlies = new Flie[mColumns][mRows];
				
			for (int ix = 0; ix < mColumns; ix++) {
				for (int iy = 0; iy < mRows; iy++) {
					mFlies[ix][iy] = null;
				}
			}
		
			mNbr = getMaxFlies() / 2;
			mDefaultFlies = mNbr;
		} catch (Throwable t) {
			
		}
	}

	private class Game implements Runnable {
		
		@Override
		public void run() {
			
			try {
				for(;;) {
					// Delay is FIXTIME plus up to mNewTime ms; with intensity 50, mNewTime is 500
					// and delays fall between 400 and 899 ms.
					int ms = (int)(Math.random() * mNewTime  + FIXTIME);
					Thread.sleep(ms);
					// Pick random squares until a free one is found
					for (;;) {
						int x = (int)(Math.random() * mColumns);
						int y = (int)(Math.random() * mRows);
						try {
							if (mFlies[x][y] != null) {
								continue;
							}
						} catch (Exception e) {
							Log.e(getClass().getName(), "game " + e.getMessage() + ": " + x + ", " + y, e);
							continue;
						}
						// terminate clears the grid under the same lock, so no fly lands after it
						synchronized (FliesPanel.this) {
							if (Thread.currentThread().isInterrupted()) {
								return;
							}
							mFlies[x][y] = new Flie(mHandler, x, y);
						}
						mVibrator.vibrate(LANDTIME);
						postInvalidate();
						break;
					}
				}
			} catch (InterruptedException e) {
				Log.e(getClass().getName(), "game int");
			}
		}
	}

	/**
	 * Takes a departure message whose data holds the cell x and y, clears that cell, counts it as
	 * flown, adds FLOWN (-1) to the score and redraws only that cell's square.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			int x = data.getInt("x");
			int y = data.getInt("y");
			// Remove flie from map.
			mFlies[x][y] = null;
			mFlown++;
			mPoints += MainActivity.FLOWN;
			mVibrator.vibrate(FLOWNTIME);
			updateStatus();
			int c = mSquare;
			postInvalidate(c * x, c * y, c * x + c, c * y + c);
			// Once the score drops below -50 the end handler gets message 3 and the game thread is
			// stopped, leaving any remaining flies on the grid.
			if (mPoints < -50) {
				mEndHandler.sendEmptyMessage(3);
				if (mGame != null) {
					mGame.interrupt();
					mGame = null;
				}
			}
			return;
		}
	};

	@Override
	public  void  onDraw(Canvas canvas) {
		Point point = new Point();
		Resources resources = getContext().getResources();
		// Each occupied cell draws its fly's current drawable at its square; a resource id of 0
		// leaves the cell blank.
		for (int ix = 0; ix < mColumns; ix++) {
			for (int iy = 0; iy < mRows; iy++) {
				Flie flie = mFlies[ix][iy];
				if (flie != null) {
					int c = mSquare;
					point.set(c * ix, c * iy);
					int imgId = flie.getDrawable();
					if (imgId != 0) {
						Drawable f = resources.getDrawable(imgId);
						int x = point.x;
						int y = point.y;
						f.setBounds(x, y, x + c, y + c);
						f.draw(canvas);
					}
				}
			}
		}
	}

	@Override
	public boolean  onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				// A touch outside the grid indexes past mFlies, and the exception is caught and
				// logged without scoring.
				Point p  = map(event.getX(), event.getY());
				Flie flie = mFlies[p.x][p.y];
				if (flie != null) {
					int points = flie.kill(event.getPressure());
					// Any kill result other than MISS or REKILL is added as points; those two,
					// like an empty cell, fall to miss, so tapping a dead fly costs a point.
					if (points != MainActivity.MISS && points != MainActivity.REKILL) {
						mPoints += points;
						mHits++;
						mNbr--;
						// The last needed kill sends message 1 with the round's fly count and
						// final score, then stops the game.
						if (mNbr == 0) {
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = mDefaultFlies;
							msg.arg2 = mPoints;
							mEndHandler.sendMessage(msg);
							terminate();
						}
					} else {
						miss();
					}
				} else {
					miss();
				}
				updateStatus();
				invalidate();
				return true;
			} catch (Exception e) {
				Log.e(getClass().getName(), "Touch " + e.getMessage());
			}
		}
		return true;
	}
	
	private void miss() {
		setBackgroundResource(R.drawable.miss);
		TransitionDrawable  d = (TransitionDrawable)getBackground();
		d.startTransition(MISSTIME);
		mMisses++;
		mPoints += MainActivity.MISS;
	} 

	private void updateStatus() {
		String text = String.format(
				"Hits %d, misses %d, flown %d, points %d, flies left %d",
				mHits, mMisses, mFlown, mPoints, mNbr);
		mStatus.setText(text);
		mStatus.invalidate();
	}
	
	private Point map(float x, float y) {
		int c = mSquare;
		// Integer division maps pixels to cells, e.g. x 250, y 170 with squares of 160 gives cell
		// (1, 1).
		return new Point((int)(x/c), (int)(y/c));
	}

	public void setStatus(TextView status) {
		mStatus = status;
	}

	public void play() {
		// Stops any running round and clears the grid before the counters are reset and a fresh
		// Game thread starts.
		terminate();
		mNbr = mDefaultFlies;
		mPoints = 0;
		mHits = 0;
		mMisses = 0;
		mFlown = 0;
		updateStatus();
		mGame = new Thread(new Game());
		mGame.start();
		
		
	}

	public synchronized void terminate() {
		if (mGame != null)
			mGame.interrupt();
		for (int x = 0; x < mColumns; x++) {
			for (int y = 0; y < mRows; y++) {
				if (mFlies[x][y] != null) {
					mFlies[x][y].terminate();
				}
				mFlies[x][y] = null;
			}
		}
		mGame = null;
	}

	public int getMaxFlies() {
		return mRows * mColumns;
	}

	public void setFlies(int current) {
		// Only the default changes; the new count applies when play next runs.
		mDefaultFlies = current;
		
	}

	public void setHandler(Handler handler) {
		mEndHandler = handler;
	}

	public int getFlies() {
		return mDefaultFlies;
	}

	public void setIntensity(int current) {
		// Scales intensity 0 to 100 into 0 to RNDTIME ms of random delay, e.g. 30 gives 300.
		mNewTime = (RNDTIME * current)/100;
	}

}

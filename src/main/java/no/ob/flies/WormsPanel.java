/*
 * Custom view that runs the game. A background thread wakes every ANIMATION_TIME ms, may spawn a
 * worm at a grid point and cut a circular hole there, moves all worms, and asks for a redraw.
 * onDraw shows the board bitmap only inside the holes and draws the worms on top. The worm list
 * and hole path are changed by the thread and read during drawing; the panel's lock keeps a tick
 * and a draw apart, and mBusy makes the thread skip a tick while a draw is running. setScreen
 * should run before play so that sizes are scaled.
 */
package no.ob.flies;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class WormsPanel extends View {
    public static final long ANIMATION_TIME = 300;
    /**
     * Animation frames shared with Worm.animate, which indexes them by its frame counter.
     */
    protected static Drawable[] mDrawables;
    public static int mSpacing = 40;
    private static final int MAX_WORMS = 40;
    private static final int WORM_SIZE = 45;
    private static final int WORM_SIZE1 = 65;
    private static final int WHOLE_RADIUS = 40;
    /**
     * A worm spawns when a random value exceeds this, so on about 40% of ticks.
     */
    private static final double WORMS_TRESHOLD = 0.6;
    private ArrayList<Worm> mWorms = new ArrayList<>();
    private Thread mGame = null;
    protected boolean mBusy = false;
    protected int mWholeRadius = WHOLE_RADIUS;
    private int mMaxWorms = MAX_WORMS;
    private Paint mPaint;
    private Path mPath;
    private Bitmap mBitmap;
    private Rect mDst;
    private Rect mSrc;

    @SuppressWarnings("unused")
    public WormsPanel(Context context) {
        super(context);
        init(context);
    }

    @SuppressWarnings("unused")
    public WormsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressWarnings("unused")
    public WormsPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        try {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            // Draws the view into a software layer, under which the path clip in onDraw is
            // applied.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mPath = new Path();
            // Frame order larvae, larvae1, larvae2 is the sequence each worm cycles through.
            mDrawables = new Drawable[3];
            mDrawables[0] = context.getResources().getDrawable(R.drawable.larvae);
            mDrawables[1] = context.getResources().getDrawable(R.drawable.larvae1);
            mDrawables[2] = context.getResources().getDrawable(R.drawable.larvae2);
            mSrc = new Rect();
            mDst = new Rect();
            mBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.board);
        } catch (Throwable t) {
        }
    }

    public void setScreen(Display v) {
        try {
            DisplayMetrics met = new DisplayMetrics();
            v.getMetrics(met);
            // Keeps 150 dp clear at the bottom. With density 2 and a 1920 px height, bottomOff is
            // 300, so worms are bounded to 1620 px.
            int bottomOff = (int) (150 * met.density);
            Worm.setBounds(met.widthPixels, met.heightPixels - bottomOff);
            // Scales limits by density. At density 2 this gives 80 worms, an 80 px radius and 80
            // px spacing.
            mMaxWorms = (int) (MAX_WORMS * met.density);
            mWholeRadius = (int) (WHOLE_RADIUS * met.density);
            mSpacing = (int) (WHOLE_RADIUS * met.density);
            // Screens above 200 dpi use the larger size, 65, instead of 45.
            if (met.densityDpi > 200) {
                Worm.setSize(WORM_SIZE1);
            } else {
                Worm.setSize(WORM_SIZE);
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // The whole bitmap is scaled to the clip bounds, and the clip is then narrowed to the
        // holes, so the board shows only inside the circles.
        mSrc.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        canvas.getClipBounds(mDst);
        canvas.clipPath(mPath);
        canvas.drawBitmap(mBitmap, mSrc, mDst, mPaint);
        // Tells the game thread to skip its tick while the worm list is being iterated.
        mBusy = true;
        for (Worm b : mWorms) {
            b.draw(canvas);
        }
        mBusy = false;
    }

    public void play() {
        // Stops any running thread first so that only one Game loop runs at a time.
        terminate();
        mGame = new Thread(new Game());
        mGame.start();
    }

    public void terminate() {
        if (mGame != null) {
            // The interrupt wakes the sleeping loop with InterruptedException, which ends run.
            mGame.interrupt();
        }
        mGame = null;
    }

    public void animateWorms() {
        for (Worm b : mWorms) {
            b.animate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches are consumed, and none of them changes the game.
        return true;
    }

    public void makeWorm() {
        if (Math.random() > WORMS_TRESHOLD && mWorms.size() < mMaxWorms) {
            // Snaps to the spacing grid. With spacing 40 and width 1080, 1080/40 is 27, so x = 40
            // + 40k for k from 0 to 26, giving 40 to 1080. Before layout, a width of 0 gives x =
            // 40.
            int x = mSpacing + mSpacing * (int) (Math.random() * (getWidth() / mSpacing));
            int y = mSpacing + mSpacing * (int) (Math.random() * (getHeight() / mSpacing));
            // The heading is uniform in the range [-π, π).
            double direction = 2.0 * Math.PI * Math.random() - Math.PI;

            Worm b = new Worm(x, y, direction);
            // Each spawn adds a hole to the path, and holes are never removed, so they grow in
            // number with the worms up to mMaxWorms.
            mPath.addCircle(x, y, mWholeRadius, Path.Direction.CW);
            mWorms.add(b);
        }
    }

    private class Game implements Runnable {
        @Override
        public void run() {
            try {
                // Each tick spawns, moves, and then posts an invalidate, which schedules onDraw on
                // the UI thread.
                while (true) {
                    if (!mBusy) {
                        synchronized (WormsPanel.this) {
                            makeWorm();
                            animateWorms();
                        }
                        postInvalidate();
                    }
                    Thread.sleep(ANIMATION_TIME);
                }
            } catch (InterruptedException e) {
                Log.e(getClass().getName(), "game int");
            }
        }
    }
}

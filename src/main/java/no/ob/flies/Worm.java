/*
 * Moves one sprite a fixed step per tick along a heading in radians, turning the heading away from
 * an edge it nears and recentring it if it leaves the area, while cycling through the animation
 * frames shared in WormsPanel.mDrawables. Size and bounds are static, so every worm shares them,
 * and the panel sets them before any worm moves. animate must run before draw, since draw uses the
 * frame that animate picks.
 */
package no.ob.flies;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public class Worm {
    /**
     * Pixels per tick; the cos and sin parts are truncated when added to the int Point.
     */
    private static final double SPEED = 4;
    private static final int BOUNDRY = 20;
    /**
     * mWidth and mHeight hold the inner limits, which are the screen size minus BOUNDRY.
     */
    private static int mSize, mWidth, mHeight;
    private Point mPos;
    private double mDirection;
    private Drawable mDrawable;
    private int mCnt = 0;

    Worm(int x, int y, double d) {
        mPos = new Point(x, y);
        mDirection = d;
    }

    public static void setSize(int s) {
        mSize = s;
    }

    public static void setBounds(int w, int h) {
        mWidth = w - BOUNDRY;
        mHeight = h - BOUNDRY;
    }

    public void animate() {
        // The frame index wraps, so with three frames it runs 1, 2, 0, 1 and so on.
        if (++mCnt >= WormsPanel.mDrawables.length) {
            mCnt = 0;
        }
        // Near an edge the step towards it is flipped: mirroring the heading (0.5 rad to π - 0.5
        // rad) flips the x step, and negating it (0.5 rad to -0.5 rad) flips the y step.
        if ((mPos.x <= BOUNDRY && Math.cos(mDirection) < 0) ||
                (mPos.x >= mWidth && Math.cos(mDirection) > 0)) {
            mDirection = Math.PI - mDirection;
        }
        if ((mPos.y <= BOUNDRY && Math.sin(mDirection) < 0) ||
                (mPos.y >= mHeight && Math.sin(mDirection) > 0)) {
            mDirection = -mDirection;
        }
        mPos.x += SPEED * Math.cos(mDirection);
        mPos.y += SPEED * Math.sin(mDirection);
        // A worm outside the full area, from 0 to the inner limit plus BOUNDRY, is moved to the
        // middle of the inner limits.
        if (mPos.x < 0 || mPos.x > mWidth + BOUNDRY
                || mPos.y < 0 || mPos.y > mHeight + BOUNDRY) {
            mPos.x = mWidth / 2;
            mPos.y = mHeight / 2;
        }
        Drawable cand = WormsPanel.mDrawables[mCnt];
        if (cand != null) {
            mDrawable = cand.mutate();
        }
    }

    public void draw(Canvas c) {
        c.save();
        // The canvas is rotated about the worm's centre by its heading. save and restore keep that
        // rotation from affecting the next worm.
        c.rotate((float) Math.toDegrees(mDirection), mPos.x, mPos.y);
        // The sprite is a square 2*mSize wide, centred on the position.
        mDrawable.setBounds(mPos.x - mSize, mPos.y - mSize,
                mPos.x + mSize, mPos.y + mSize);
        mDrawable.draw(c);
        c.restore();
    }
}

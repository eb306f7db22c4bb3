/*
 * Models one fly whose background thread sleeps for a random time and then sends a message
 * carrying its x and y to the given handler. kill interrupts that timer and records whether the
 * fly was crushed or just killed. getDrawable maps the recorded state to an image, and setLife
 * scales the random part of the lifetime for all flies.
 */
package no.ob.flies;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Flie
{
	public static final int  FIXTIME = 500;			// Milliseconds before dead or_removed
	public static final int  RNDTIME = 1400;		// Max random time before dead or_removed
	private int 			 mLive = 0;
    /**
     * Shared by all flies and read when each fly's thread runs, so setLife affects flies created
     * afterwards.
     */
    public static int 	     mLifeTime = RNDTIME / 2;
	private Thread		     mTask;
	
	public Flie(final Handler handler, int x, int y)
	{
		final Message msg = new Message();
		final Bundle bundle = new Bundle();
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		msg.setData(bundle);
		mTask = new Thread(new Runnable()
		{			
			@Override
			public void run()
			{
				try
				{
			        double t = Math.random();
                    // The sleep is FIXTIME plus up to mLifeTime: with the default of 700 it lies
                    // between 500 and 1200 ms.
                    long sleep = (long)(t * mLifeTime + FIXTIME);
					Thread.sleep(sleep);
					handler.sendMessage(msg);
				}
				catch (InterruptedException e)
				{
					// An interrupted fly sends no message.
					Log.e(getClass().getName(), "flie interrupted");
				}
			}
		});
		mTask.start();
	}

	public int kill(float r) 
	{
		if (mLive == MainActivity.ALIVE)
		{
			mTask.interrupt();
			// An r above 0.27 counts as crushed, and anything else as dead.
			if (r > 0.27f) 
			{
				mLive = MainActivity.CHRUSHED;
				return MainActivity.CHRUSHED;
			}
			else
			{
				mLive = MainActivity.DEAD;
				return MainActivity.DEAD;
			}
		}
		// A fly that is not in the ALIVE state is not killed again.
		return MainActivity.REKILL;
	}

	public int getDrawable()
	{
		switch (mLive) 
		{
		case MainActivity.ALIVE: return R.drawable.alive;
		case MainActivity.CHRUSHED: return R.drawable.verydead;
		case MainActivity.DEAD: return R.drawable.dead;
		default : return 0;
		}
	}

	public void terminate() 
	{
		mTask.interrupt();
	}

	public static void setLife(int i)
	{
		// A percentage of RNDTIME: setLife(50) gives 700 and setLife(100) gives 1400.
		mLifeTime = RNDTIME * i / 100;
	}
}

package com.iab.omid.library.startapp.b;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕状态 （解锁／锁屏)
 */

public final class b
{
    /**
     * The single shared instance; a() always returns it, and the private constructor prevents any
     * other.
     */
    private static b a = new b();

    private Context b;

    /**
     * True from b() until c(). While false, screen events still update e but reach neither the ad
     * sessions nor the listener.
     */
    boolean d;

    /**
     * True while the screen is off or locked; d() reports the inverse.
     */
    boolean e;

    private BroadcastReceiver c;

    a f;

    /**
     * 监听屏幕状态改变
     */
    public interface a
    {
        /**
         * 屏幕可见状态改变
         * @param isScreenVisible
         */
        void a(boolean isScreenVisible);
    }


    public static b a()
    {
        return a;
    }

    private b()
    {
    }

    public void a(Context context)
    {
        // Must run before b(), which registers the receiver on this context.
        this.b = context.getApplicationContext();
    }

    public void a(a pListener)
    {
        f = pListener;
    }


    public void b()
    {
        c = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent == null)
                {
                    return;
                }

                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
                {
                    // Only a real change is forwarded, so repeated broadcasts notify once.
                    if (e != true)
                    {
                        e = true;
                        if (d)
                        {
                            e();
                            if (f != null)
                            {
                                f.a(d());
                            }
                        }
                    }
                }
                else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
                {
                    if (e != false)
                    {
                        e = false;
                        if (d)
                        {
                            e();
                            if (f != null)
                            {
                                f.a(d());
                            }
                        }
                    }
                }
                else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
                {
                    // Screen on behind the keyguard still counts as hidden. Here visibility
                    // returns only without a keyguard; otherwise USER_PRESENT reports it on
                    // unlock.
                    KeyguardManager manager = (KeyguardManager) context.getSystemService(
                            Context.KEYGUARD_SERVICE);
                    if (manager != null)
                    {
                        if (!manager.inKeyguardRestrictedInputMode())
                        {
                            if (e != false)
                            {
                                e = false;
                                if (d)
                                {
                                    e();
                                    if (f != null)
                                    {
                                        f.a(d());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        b.registerReceiver(c, filter);

        // Pushes the current state to every session right after registering.
        d = true;
        e();
    }


    public void c()
    {
        if (b != null && c != null)
        {
            // Nulling the receiver lets a second c() skip unregistering.
            b.unregisterReceiver(c);
            c = null;
        }
        d = false;
        e = false;
        f = null;
    }


    void e()
    {
        boolean isActive = !e;

        for (com.iab.omid.library.startapp.adsession.b adSession : com.iab.omid.library.startapp.b.a.a().b())
        {
            adSession.e().a(isActive);
        }
    }

    public boolean d()
    {
        return !e;
    }
}

/*
 * Tracks whether the device screen is on and unlocked through system broadcasts, using one shared
 * instance. a(Context) must run before b(), because b() registers the receiver on the stored
 * context. b() then marks tracking as started and sends the current state to each session from
 * a.a().b(). Screen-off hides; user-present, or screen-on with no keyguard shown, shows. Only real
 * changes go on to the sessions and the listener. c() unregisters the receiver and clears started,
 * hidden and listener.
 */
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
     * Created eagerly, so a() never returns null.
     */
    private static b instance = new b();

    private Context context;

    /**
     * True from b() until c(). While false, screen events still update hidden but reach neither the
     * ad sessions nor the listener.
     */
    boolean started;

    /**
     * Starts false, so the screen counts as visible until the first screen-off arrives.
     */
    boolean hidden;

    private BroadcastReceiver receiver;

    a listener;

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
        return instance;
    }

    private b()
    {
    }

    public void a(Context context)
    {
        // The singleton lives as long as the process, so it keeps the application context rather
        // than the caller's context.
        this.context = context.getApplicationContext();
    }

    public void a(a pListener)
    {
        listener = pListener;
    }


    public void b()
    {
        receiver = new BroadcastReceiver()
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
                    setHidden(true);
                }
                else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()))
                {
                    setHidden(false);
                }
                else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
                {
                    // Screen-on while the keyguard is up leaves hidden set; the USER_PRESENT after
                    // unlocking clears it. With no KeyguardManager nothing changes.
                    KeyguardManager manager = (KeyguardManager) context.getSystemService(
                            Context.KEYGUARD_SERVICE);
                    if (manager != null)
                    {
                        if (!manager.inKeyguardRestrictedInputMode())
                        {
                            setHidden(false);
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Throws if a(Context) was never called, because context is still null.
        context.registerReceiver(receiver, filter);

        started = true;
        // Pushes the current state at once, so sessions are informed even when no screen event
        // follows.
        tellSessions();
    }


    public void c()
    {
        if (context != null && receiver != null)
        {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        started = false;
        hidden = false;
        listener = null;
    }


    void setHidden(boolean value)
    {
        // A repeated event, such as two screen-offs in a row, is ignored here.
        if (hidden != value)
        {
            hidden = value;
            if (started)
            {
                tellSessions();
                if (listener != null)
                {
                    listener.a(d());
                }
            }
        }
    }

    void tellSessions()
    {
        // Sessions receive the inverse of hidden, the same value d() returns.
        boolean isActive = !hidden;

        for (com.iab.omid.library.startapp.adsession.b adSession : com.iab.omid.library.startapp.b.a.a().b())
        {
            adSession.e().a(isActive);
        }
    }

    public boolean d()
    {
        return !hidden;
    }
}

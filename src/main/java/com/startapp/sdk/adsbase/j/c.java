/*
 * Checks a view's visibility every 100 ms on the main thread and passes
 * com.startapp.sdk.adsbase.j.a.a(view, mode) to the callback. Polling stops when the callback
 * returns false or a() is called. The view is held weakly, so after it is collected the check
 * receives null. The first check runs 100 ms after construction.
 */
package com.startapp.sdk.adsbase.j;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 监听 View 状态
 */
public final class c
{

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final WeakReference<View> viewRef;

    private final int visibilityMode;

    public interface a
    {

        /**
         * View 展示状态改变
         * @param visibility
         * @return true 为继续监听，false 为停止监听
         */
        boolean onUpdate(boolean visibility);
    }


    public c(View view, int visibilityMode, a callback)
    {
        this.viewRef = new WeakReference<>(view);
        this.visibilityMode = visibilityMode;

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback.onUpdate(com.startapp.sdk.adsbase.j.a.a(viewRef.get(), visibilityMode)))
                {
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    public void a()
    {
        // Removes every pending post on this handler, which ends the polling loop.
        handler.removeCallbacksAndMessages(null);
    }

}

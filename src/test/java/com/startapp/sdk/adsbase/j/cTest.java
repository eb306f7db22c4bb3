/*
 * Robolectric test of c with a laid-out view. The callback is expected on the main looper at 100
 * ms steps, and calls stop once it returns false or once a() is called.
 */
package com.startapp.sdk.adsbase.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class cTest {

    @Test
    public void pollsEvery100msUntilFalseOrStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(100, 100));
        // Time moves only when the paused main looper is idled, so each idleFor below sets exactly
        // how far the clock goes.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        List<Boolean> seen = new ArrayList<>();
        new c(view, 50, visible -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            seen.add(visible);
            return seen.size() < 3;
        });
        // Nothing runs by 99 ms; the first call comes at 100 ms and sees the view visible.
        looper.idleFor(Duration.ofMillis(99));
        assertEquals(0, seen.size());
        looper.idleFor(Duration.ofMillis(1));
        view.setVisibility(View.INVISIBLE);
        // The call at 200 ms sees the view invisible and adds false. The call at 300 ms returns
        // false because seen then has 3 entries, so the next 1000 ms add nothing.
        looper.idleFor(Duration.ofMillis(99));
        assertEquals(1, seen.size());
        looper.idleFor(Duration.ofMillis(1));
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals(Arrays.asList(true, false, false), seen);

        // This callback always returns true, so only a() can end it; one call at 100 ms brings
        // seen to 4.
        c poll = new c(view, 50, visible -> seen.add(visible));
        looper.idleFor(Duration.ofMillis(100));
        poll.a();
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals(4, seen.size());
    }
}

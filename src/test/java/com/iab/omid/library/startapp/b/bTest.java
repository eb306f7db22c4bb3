/*
 * Robolectric test that sends screen broadcasts to the object returned by b.a(). It checks the
 * values collected by a listener and by a registered session, and that no receiver remains
 * registered at the end.
 */
package com.iab.omid.library.startapp.b;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class bTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper delivers each broadcast before the next step, so the collected values
     * follow the order of the sends.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenChangesReachListenerAndSessionsOnce() {
        b screen = b.a();
        screen.c();
        List<Boolean> heard = new ArrayList<>(), told = new ArrayList<>();
        // Empties the collection returned by a.a().b() before adding the test's own session, so
        // told holds only values from that session.
        a.a().b().clear();
        a.a().b().add(new com.iab.omid.library.startapp.adsession.b() {
            @Override
            public void a(boolean visible) {
                told.add(visible);
            }
        });
        screen.a(app);
        screen.a(heard::add);
        screen.b();
        // Restricted input mode is on for the next five broadcasts and off for the last two, and
        // the expected lists below depend on that split.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        send(Intent.ACTION_SCREEN_OFF);
        send(Intent.ACTION_SCREEN_OFF);
        send(Intent.ACTION_SCREEN_ON);
        send(Intent.ACTION_USER_PRESENT);
        send(Intent.ACTION_SCREEN_OFF);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
        send(Intent.ACTION_SCREEN_ON);
        send(Intent.ACTION_USER_PRESENT);
        // Seven broadcasts are expected to give four values in heard and five in told.
        assertEquals(Arrays.asList(false, true, false, true), heard);
        assertEquals(Arrays.asList(true, false, true, false, true), told);

        // After this call and one more, the test expects no registered receiver and no new value
        // in told from the extra screen-off.
        screen.c();
        send(Intent.ACTION_SCREEN_OFF);
        screen.c();
        assertEquals(0, shadowOf(app).getRegisteredReceivers().size());
        assertEquals(5, told.size());
    }
}

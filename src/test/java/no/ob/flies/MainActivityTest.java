/*
 * Plays MainActivity's fly game under Robolectric by reaching into FliesPanel's private fields.
 * mFlies is the grid of Flie cells, null where no fly sits, and mSquare is the cell size in
 * pixels. A tap is a single ACTION_UP at a cell's centre, and its pressure decides the outcome.
 * The status line is read back after each step, and the main looper is idled wherever the game
 * posts work to its handler. Tests cover the status text, scoring, the hall of fame and worm
 * screens, the manage dialog and its kept settings, the menu, and the phone-state permission.
 */
package no.ob.flies;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;

import no.ob.common.numberpicker.NumberPicker;
import no.ob.common.widget.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Granted before each test so activities start with it; the menu test revokes it to see the
     * request and the reply.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    @Before
    public void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
    }

    @Test
    public void startsARoundWithTheGridsFlies() {
        // create().start() reads the line as onStart's play() leaves it: a slow first setup() would
        // otherwise let real flies land and fly off before the line is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        FliesPanel panel = activity.findViewById(R.id.game);
        TextView status = activity.findViewById(R.id.status);
        // A round starts with half the panel's maximum number of flies left to kill.
        assertEquals(String.format("Hits 0, misses 0, flown 0, points 0, flies left %d", panel.getMaxFlies() / 2),
                status.getText().toString());
        controller.stop().destroy();
    }

    @Test
    public void killingTheNeededFliesOpensTheHallOfFame() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        FliesPanel p = a.findViewById(R.id.game);
        // Half the maximum is the default count a round needs, and it is also the number of kills
        // that ends this round.
        int needed = p.getMaxFlies() / 2;
        idle();
        p.play(); // a fresh round, as onStart starts it
        Flie[][] g = grid(p);
        // Flies land on a timer in real time, so the test polls for up to two seconds for the
        // first one.
        long end = System.currentTimeMillis() + 2000;
        Point f;
        while ((f = find(g, true)) == null && System.currentTimeMillis() < end) Thread.sleep(5);
        assertEquals(R.drawable.alive, g[f.x][f.y].getDrawable());
        // A landing vibrates for LANDTIME milliseconds.
        assertEquals(FliesPanel.LANDTIME, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        tap(p, f, 0.5f); // crushed, 1 point
        assertEquals(R.drawable.verydead, g[f.x][f.y].getDrawable());
        tap(p, f, 0.1f); // a dead fly is a miss
        // Trace: the crush is a hit worth 1, then tapping the dead fly is a miss costing 1, so
        // points are 1 - 1 = 0 and one fewer fly is needed.
        assertEquals("Hits 1, misses 1, flown 0, points 0, flies left " + (needed - 1), status(a));
        assertTrue(p.getBackground() instanceof TransitionDrawable);
        // Instead of waiting for landings, each remaining fly is placed by hand in an empty cell
        // and hit softly for 2 points, so the total is 2 * (needed - 1); for example 25 needed
        // gives 48.
        for (int n = 1; n < needed; n++) {
            f = find(g, false);
            g[f.x][f.y] = new Flie(p.mHandler, f.x, f.y);
            tap(p, f, 0.1f); // dead, 2 points
        }
        assertEquals(String.format("Hits %d, misses 1, flown 0, points %d, flies left 0", needed, 2 * (needed - 1)), status(a));
        // Idling lets the end of the round run before the started intent is read.
        idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FameActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("what", -1));
        assertEquals(needed, i.getIntExtra("number", -1));
        assertEquals(2 * (needed - 1), i.getIntExtra("points", -1));
        assertEquals(50, i.getIntExtra("speed", -1));
    }

    @Test
    public void missesAndFlownFliesCostAPointAndBelowMinus50TheWormsComeOncePerStart() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity a = c.get();
        FliesPanel p = a.findViewById(R.id.game);
        Flie[][] g = grid(p);
        for (int start = 0; start < 2; start++) {
            // The second pass stops and restarts the activity, because the worms appear once per
            // start and must come back after a restart.
            if (start > 0) c.stop().start();
            p.terminate(); // no more landings: only this test's flies are on the grid
            // Fifty taps on the empty corner cell are fifty misses, worth -50.
            for (int n = 0; n < 50; n++) tap(p, new Point(0, 0), 0.5f);
            Flie.setLife(0); // flies away after 500 ms
            // Two hand-placed flies fly off unhit and each costs a point: -50 - 2 = -52, below
            // -50, which starts WormsActivity.
            g[0][0] = new Flie(p.mHandler, 0, 0);
            g[1][0] = new Flie(p.mHandler, 1, 0);
            long end = System.currentTimeMillis() + 2000;
            // A cell turns null when its fly leaves; idling handles the fly-away messages, and the
            // loop gives up after two seconds.
            while ((g[0][0] != null || g[1][0] != null) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                idle();
            }
            assertNull(find(g, true));
            assertEquals("Hits 0, misses 50, flown 2, points -52, flies left " + p.getMaxFlies() / 2, status(a));
            assertEquals(WormsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // Only one worms screen per start, even though the score stays below -50.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void manageSetsCountAndLifeThatAreKeptAndCancelRestartsAndFameOpens() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        FliesPanel p = c.get().findViewById(R.id.game);
        int max = p.getMaxFlies();
        Dialog d = manage(c.get());
        NumberPicker n = d.findViewById(R.id.flies);
        // The picker starts at half the maximum and clamps between a tenth of it and the maximum
        // minus a tenth; for a maximum of 100, 0 becomes 10 and 100 becomes 90.
        assertEquals(max / 2, n.getCurrent());
        n.setCurrent(0);
        assertEquals(max / 10, n.getCurrent());
        n.setCurrent(max);
        assertEquals(max - max / 10, n.getCurrent());
        n.setCurrent(3);
        ((SeekBar) d.findViewById(R.id.life)).setProgress(20);
        // OK applies both settings at once and restarts the round with 3 flies left.
        d.findViewById(R.id.ok).performClick();
        assertFalse(d.isShowing());
        assertEquals("Hits 0, misses 0, flown 0, points 0, flies left 3", status(c.get()));
        assertEquals(280, Flie.mLifeTime);
        assertEquals(200, p.mNewTime, 0);
        // Flie.mLifeTime is static, so it is changed by hand after destroy; the next activity must
        // bring back 280 from the saved settings.
        c.pause().stop().destroy();
        Flie.setLife(50);

        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        p = a.findViewById(R.id.game);
        assertEquals(3, p.getFlies());
        assertEquals(280, Flie.mLifeTime);
        assertEquals(200, p.mNewTime, 0);
        // A miss is made before cancelling so the restart is visible: afterwards the status shows
        // zero misses again.
        tap(p, find(grid(p), false), 0.5f);
        d = manage(a);
        d.findViewById(R.id.cancel).performClick();
        assertFalse(d.isShowing());
        assertEquals("Hits 0, misses 0, flown 0, points 0, flies left 3", status(a));
        tap(p, find(grid(p), false), 0.5f);
        d = manage(a);
        d.onBackPressed();
        idle();
        assertFalse(d.isShowing());
        assertEquals("Hits 0, misses 0, flown 0, points 0, flies left 3", status(a));
        // The dialog's fame button opens the hall of fame with what=0, so there is no round to
        // save.
        manage(a).findViewById(R.id.fame).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(FameActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("what", -1));
    }

    @Test
    public void menuOpensHelpPagesAndQuitsAndARefusedPhoneStateIsToasted() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each pass starts with the permission denied so the activity asks for it. A granted reply
        // leaves no toast; a denied one toasts a warning.
        for (boolean grant : new boolean[] {true, false}) {
            app.denyPermissions(PHONE);
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            assertArrayEquals(new String[] {PHONE}, r.requestedPermissions);
            if (grant) app.grantPermissions(PHONE);
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions,
                    new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            assertEquals(grant ? null : "Limited functionality", ShadowToast.getTextOfLatestToast());
        }
        app.grantPermissions(PHONE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // About and help both open HelpActivity on the asset folder with a page name from strings,
        // and opening that asset shows the page exists.
        for (int[] m : new int[][] {{R.id.about, R.string.AboutPg}, {R.id.help, R.string.HelpPg}}) {
            shadowOf(a).clickMenuItem(m[0]);
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), i.getComponent().getClassName());
            assertEquals("file:///android_asset/", i.getStringExtra("base"));
            assertEquals(a.getString(m[1]), i.getStringExtra("page"));
            a.getAssets().open(i.getStringExtra("page")).close();
        }
        // Quit finishes the activity.
        shadowOf(a).clickMenuItem(R.id.quit);
        assertTrue(a.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String status(MainActivity a) {
        return ((TextView) a.findViewById(R.id.status)).getText().toString();
    }

    private static Dialog manage(MainActivity a) {
        shadowOf(a).clickMenuItem(R.id.manage);
        return ShadowDialog.getLatestDialog();
    }

    private static Object field(FliesPanel p, String name) throws Exception {
        Field f = FliesPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(p);
    }

    private static Flie[][] grid(FliesPanel p) throws Exception {
        return (Flie[][]) field(p, "mFlies");
    }

    /**
     * Scans column by column and returns the first cell that holds a fly when fly is true, or the
     * first empty cell when false; it returns null if there is none.
     */
    private static Point find(Flie[][] g, boolean fly) {
        for (int x = 0; x < g.length; x++)
            for (int y = 0; y < g[x].length; y++)
                if ((g[x][y] != null) == fly) return new Point(x, y);
        return null;
    }

    /**
     * Sends a lone ACTION_UP at the cell's centre, which the panel treats as a tap; pressure is
     * passed as the event's pressure value.
     */
    private static void tap(FliesPanel p, Point at, float pressure) throws Exception {
        float c = (Integer) field(p, "mSquare");
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                at.x * c + c / 2, at.y * c + c / 2, pressure, 1, 0, 1, 1, 0, 0));
    }
}

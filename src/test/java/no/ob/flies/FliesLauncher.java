package no.ob.flies;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Android's host here is Robolectric, so this runs the real MainActivity under it (not a
 * test; the README's start command runs it). It lets flies land, taps the live ones as a player
 * would, prints each status line and saves a screenshot of the window to target/flies.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FliesLauncher {
    private static final long PLAY_MILLIS = 60000;

    @Test
    public void play() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FliesPanel panel = activity.findViewById(R.id.game);
        TextView status = activity.findViewById(R.id.status);
        // Native graphics takes seconds to start up: the round starts afresh once the window is up.
        shadowOf(Looper.getMainLooper()).idle();
        panel.play();
        Field grid = FliesPanel.class.getDeclaredField("mFlies");
        grid.setAccessible(true);
        String shown = "";
        Intent fame = null;
        long end = System.currentTimeMillis() + PLAY_MILLIS;
        for (int taps = 0; fame == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Flie[][] flies = (Flie[][]) grid.get(panel);
            int square = panel.getWidth() / flies.length;
            for (int x = 0; x < flies.length; x++) {
                for (int y = 0; y < flies[x].length; y++) {
                    Flie flie = flies[x][y];
                    if (flie != null && flie.getDrawable() == R.drawable.alive) {
                        // Every other tap is hard enough to crush the fly.
                        tap(panel, x * square + square / 2, y * square + square / 2, taps++ % 2 == 0 ? 0.9f : 0.1f);
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(FameActivity.class.getName())) {
                fame = next;
            }
            if (!status.getText().toString().equals(shown)) {
                shown = status.getText().toString();
                System.out.println(shown);
                if (fame == null) {
                    screenshot(activity.getWindow().getDecorView());
                }
            }
        }
        System.out.println(fame == null ? "Round not finished" : "Round over, hall of fame opens with "
                + fame.getIntExtra("number", 0) + " flies and " + fame.getIntExtra("points", 0) + " points");
        System.out.println("Screenshot: target/flies.png");
    }

    private static void tap(View view, float x, float y, float pressure) {
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, pressure, 1f, 0, 1f, 1f, 0, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    private static void screenshot(View window) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/flies.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

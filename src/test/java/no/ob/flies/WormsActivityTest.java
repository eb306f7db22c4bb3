/*
 * Robolectric tests of WormsActivity, which runs a worm game on a thread in its panel, speaks
 * through text-to-speech and loops a gnawing sound. setUp registers the sound's media info,
 * records each MediaPlayer as it is created and brings the activity up. initTts finishes speech
 * start-up. Private panel and worm state is read by reflection through field. The tests check that
 * stop ends the thread, the speech and the sound, and that restart starts them again.
 */
package no.ob.flies;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import java.lang.reflect.Field;
import java.util.List;
import no.ob.common.widget.HelpActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class WormsActivityTest {
    MediaPlayer player;
    ActivityController<WormsActivity> c;
    WormsActivity a;

    @Before
    public void setUp() {
        // MediaInfo gives the raw sound a 500 ms duration and no preparation delay, so the shadow
        // player can prepare a source it has no file for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://no.ob.flies/" + R.raw.gnawing),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // The listener overwrites player on each creation, so after a restart it holds the new
        // player, which is what the assertNotSame check relies on.
        ShadowMediaPlayer.setCreateListener((p, s) -> player = p);
        c = Robolectric.buildActivity(WormsActivity.class).setup();
        a = c.get();
    }

    ShadowTextToSpeech initTts() {
        ShadowTextToSpeech t = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        t.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // From here on, any call made on the player in the wrong state throws, so later lifecycle
        // steps cannot misuse it without failing.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        return t;
    }

    Object field(Object o, String n) throws Exception {
        Field f = o.getClass().getDeclaredField(n);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Returns true on the first worm whose y is at most its own mHeight, and false for an empty
     * list.
     */
    boolean wormInBounds(WormsPanel panel, List<?> worms) throws Exception {
        synchronized (panel) {
            for (Object w : worms)
                if (((Point) field(w, "mPos")).y <= (Integer) field(w, "mHeight")) return true;
        }
        return false;
    }

    @Test
    public void wormsGnawThroughTheBoardWhileSpeechAndSoundRun() throws Exception {
        WormsPanel panel = a.findViewById(R.id.game);
        List<?> worms = (List<?>) field(panel, "mWorms");
        // a worm that spawns below the bounds is moved out of its hole, so one inside is awaited
        for (int i = 0; i < 100 && !wormInBounds(panel, worms); i++) Thread.sleep(100);
        ShadowTextToSpeech tts = initTts();
        assertEquals(a.getString(R.string.lang), tts.getCurrentLanguage().getLanguage());
        assertTrue(player.isPlaying() && player.isLooping());
        MediaPlayer gnaw = player;
        Thread game = (Thread) field(panel, "mGame");

        c.stop();
        // join waits at most 2 seconds, so the next assertion fails instead of hanging when the
        // thread does not end.
        game.join(2000);
        assertFalse(game.isAlive());
        assertTrue(tts.isShutdown());
        assertEquals(END, shadowOf(gnaw).getState());
        assertFalse(worms.isEmpty());
        // Draws the stopped panel off screen and counts pixels of the exact board colour and the
        // three worm shades.
        Bitmap bm = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bm));
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        int board = 0, worm = 0;
        for (int p : px) {
            if (p == 0xff6d4c41) board++;
            if (p == 0xfff5deb3 || p == 0xffe6c38a || p == 0xffd4a45e) worm++;
        }
        // px[0] == 0 means the top-left pixel is fully transparent.
        assertTrue(px[0] == 0 && board > 0 && worm > 0);

        c.restart();
        assertTrue(((Thread) field(panel, "mGame")).isAlive());
        assertFalse(initTts().isShutdown());
        assertNotSame(gnaw, player);
        assertTrue(player.isPlaying());
        c.stop();
    }

    @Test
    public void keysSpeakAndMenuQuitsOrHelps() {
        ShadowTextToSpeech tts = initTts();
        // BACK is consumed and spoken, and the isFinishing check below shows it does not close the
        // activity.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(a.getString(R.string.KillUs), tts.getLastSpokenText());
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(a.getString(R.string.Panic), tts.getLastSpokenText());
        assertFalse(a.isFinishing());

        int[] ids = {R.id.about, R.id.help};
        String[] pages = {"about.txt", "help.html"};
        // Pairs ids[i] with pages[i], so about opens about.txt and help opens help.html through
        // the "page" extra.
        for (int i = 0; i < 2; i++) {
            assertTrue(shadowOf(a).clickMenuItem(ids[i]));
            android.content.Intent in = shadowOf(a).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), in.getComponent().getClassName());
            assertEquals(pages[i], in.getStringExtra("page"));
        }
        assertTrue(shadowOf(a).clickMenuItem(R.id.quit));
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingBeforeSpeechIsReadyIsQuiet() {
        // Stops before speech is ready, then starts speech and cycles again, checking that the
        // last player still reaches END.
        c.stop().restart();
        initTts();
        c.stop().restart().stop();
        assertEquals(END, shadowOf(player).getState());
    }
}

/*
 * Checks CosmicActivity, which shows a score list kept on a scores server, against a real local
 * ScoresServer started for each test. setUp points the app at the server through the flies.scores
 * system property, seeds three rows with FusionDb and fixes the device's Android ID, which the
 * activity appends to the player's name when storing it. Tests reach the activity either by
 * following FameActivity's cosmic button or by building it straight from an intent with what,
 * number, points and speed extras. Rows are read back from the local list's adapter, and the name
 * is typed into a dialog the activity shows on start.
 */
package no.ob.flies;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.ob.common.net.FusionDb;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import scoreserver.ScoresServer;

@RunWith(RobolectricTestRunner.class)
public class CosmicActivityTest {
    /**
     * Started on port 0 in setUp, and the value start returns becomes the port in the URL.
     */
    private final ScoresServer server = new ScoresServer();
    private FusionDb db;

    @Before
    public void setUp() throws Exception {
        String url = "http://127.0.0.1:" + server.start(0);
        System.setProperty("flies.scores", url);
        db = new FusionDb(url);
        // Stored names carry a double-underscore suffix, and the list shows only the part before
        // it.
        db.exec("insert into flies values ('bob__x', 20, 30, 500.0), ('eve__y', 20, 25, 800.0), ('zed__z', 10, 40, 900.0)");
        // The activity builds the stored name from ANDROID_ID, so a fixed value makes the saved
        // preference predictable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "droid1");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping frees the server after each test; one test also stops it early to see a server
        // that is down.
        server.stop();
    }

    /**
     * Speed is 11 in every test; with number 20 and points 31 the activity reports 1500 cosmic
     * points, so these extras fix the score that is posted.
     */
    private static Intent extras(int what, int number, int points) {
        return new Intent(RuntimeEnvironment.getApplication(), CosmicActivity.class)
                .putExtra("what", what).putExtra("number", number).putExtra("points", points).putExtra("speed", 11);
    }

    /**
     * The adapter's items are already formatted strings with fixed-width columns, so they are
     * compared as text.
     */
    private static List<String> rows(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.locallist)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add((String) adapter.getItem(i));
        return rows;
    }

    /**
     * Idling after the click lets any work the click posted run before the test looks at the
     * dialog.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void takesNameListsThisCountAndPostsTheScore() throws Exception {
        // what=1 marks a finished round. The photo is taken first so the later CosmicActivity has
        // a saved image to show.
        FameActivity fame = Robolectric.buildActivity(FameActivity.class, extras(1, 20, 31)).setup().get();
        fame.onPhoto(null);
        Bitmap photo = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        // The camera reply is fed back as the request's own intent with a bitmap in the data
        // extra.
        shadowOf(fame).receiveResult(shadowOf(fame).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        fame.findViewById(R.id.cosmic).performClick();
        ActivityController<CosmicActivity> controller =
                Robolectric.buildActivity(CosmicActivity.class, shadowOf(fame).getNextStartedActivity()).setup();
        CosmicActivity activity = controller.get();

        assertEquals("You killed 20 flies with 1500 cosmic points", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        // With number 20 only entries with the same fly count are listed, highest score first, so
        // the 10-fly row is left out.
        assertEquals(Arrays.asList("eve                  20      25       800", "bob                  20      30       500"), rows(activity));
        ImageView image = activity.findViewById(R.id.image);
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // No name is stored yet, so a name dialog is already showing after setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText edit = dialog.findViewById(R.id.edit);
        // The name holds + and &, and the posted row must come back with them unchanged.
        edit.setText("A+b&c");
        click(dialog, R.id.ok);
        assertFalse(dialog.isShowing());

        // Posting adds the new score at the top of the same-count rows, now three in all, and
        // disables the button so a round is posted once.
        activity.findViewById(R.id.fame).performClick();
        assertEquals("A+b&c                20      31      1500", rows(activity).get(0));
        assertEquals(3, rows(activity).size());
        assertFalse(activity.findViewById(R.id.fame).isEnabled());

        // Tapping the image reopens the name dialog, already filled with the current name.
        image.performClick();
        EditText again = ShadowDialog.getLatestDialog().findViewById(R.id.edit);
        assertEquals("A+b&c", again.getText().toString());
        // Pausing saves the name plus the device id under the me preference.
        controller.pause();
        assertEquals("A+b&c__droid1", PreferenceManager.getDefaultSharedPreferences(activity).getString("me", null));
    }

    @Test
    public void noCountListsAllAndAShortNameIsRefused() {
        // what=0 has no count, so every row is listed by score and there is nothing to post.
        CosmicActivity activity = Robolectric.buildActivity(CosmicActivity.class, extras(0, 0, 0)).setup().get();
        assertEquals(Arrays.asList("zed                  10      40       900", "eve                  20      25       800",
                "bob                  20      30       500"), rows(activity));
        assertFalse(activity.findViewById(R.id.fame).isEnabled());

        // The hint states the rule: a two-letter name keeps the dialog open, and cancelling it
        // finishes the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your name, at least 3 characters", ((EditText) dialog.findViewById(R.id.edit)).getHint().toString());
        ((EditText) dialog.findViewById(R.id.edit)).setText("ab");
        click(dialog, R.id.ok);
        assertTrue(dialog.isShowing());
        click(dialog, R.id.cancel);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorOrDownShowsSorry() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("me", "bob__droid1").commit();
        String sorry = "Sorry, could not find your position among the cosmic flies";
        // Dropping the table makes the server fail the query; both this and an unreachable server
        // end in the same toast.
        db.exec("drop table flies");
        CosmicActivity activity = Robolectric.buildActivity(CosmicActivity.class, extras(1, 20, 31)).setup().get();
        assertEquals(sorry, ShadowToast.getTextOfLatestToast());
        // Posting against the broken table fails, so the button stays enabled for another try.
        activity.findViewById(R.id.fame).performClick();
        assertTrue(activity.findViewById(R.id.fame).isEnabled());

        ShadowToast.reset();
        // With the server stopped, the connection itself fails.
        server.stop();
        Robolectric.buildActivity(CosmicActivity.class, extras(1, 20, 31)).setup();
        assertEquals(sorry, ShadowToast.getTextOfLatestToast());
    }
}

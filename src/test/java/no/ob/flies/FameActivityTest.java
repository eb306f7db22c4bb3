/*
 * Tests FameActivity, the local hall of fame that stores finished rounds, takes a photo and hands
 * a round on to CosmicActivity. Each test opens it with the extras MainActivity sends. Buttons are
 * then pressed by their position beside the fame button: 0 saves, 1 takes a photo, 2 goes cosmic,
 * 3 deletes the results and 4 closes. Saved rows outlive an activity instance within a test, and
 * the @Before step clears FameAgent's static instance so each test starts without the previous
 * test's agent.
 */
package no.ob.flies;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FameActivityTest {

    // FameAgent is a singleton; each test has a new application, so forget the last one's agent.
    @Before
    public void resetAgent() throws Exception {
        // mAgent is a private static field, so it is cleared by reflection with a null target
        // object.
        Field f = FameAgent.class.getDeclaredField("mAgent");
        f.setAccessible(true);
        f.set(null, null);
    }

    // as MainActivity.hallOfFame starts it
    private static FameActivity open(int what, int number, int points) {
        // Speed 40 is only carried along; the cosmic test checks that it is passed on unchanged.
        Intent i = new Intent().setClass(org.robolectric.RuntimeEnvironment.getApplication(), FameActivity.class)
                .putExtra("what", what).putExtra("number", number).putExtra("points", points).putExtra("speed", 40);
        return Robolectric.buildActivity(FameActivity.class, i).setup().get();
    }

    private static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.text)).getText().toString();
    }

    /**
     * Buttons are found through the fame button's parent, so the index is the child position in
     * that layout, not a view id.
     */
    private static void click(Activity a, int index) {
        ((ViewGroup) a.findViewById(R.id.fame).getParent()).getChildAt(index).performClick();
    }

    /**
     * Each row is rendered with getView and read as text, so the checks cover the displayed
     * wording.
     */
    private static String[] rows(Activity a) {
        ListView list = a.findViewById(R.id.locallist);
        String[] r = new String[list.getAdapter().getCount()];
        for (int i = 0; i < r.length; i++)
            r[i] = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
        return r;
    }

    @Test
    public void savesListsAndDeletesResults() {
        FameActivity a = open(1, 12, 20);
        assertEquals("You killed 12 flies with 20 points", text(a));
        assertEquals(0, rows(a).length);
        // Saving lists the round, disables the save button so the round can't be stored twice, and
        // clears the result text.
        click(a, 0);
        assertArrayEquals(new String[] {"Killed 12 flies with 20 points"}, rows(a));
        assertFalse(a.findViewById(R.id.fame).isEnabled());
        assertEquals("", text(a));

        // A second instance already sees the row saved by the first.
        FameActivity b = open(1, 5, 30);
        assertArrayEquals(new String[] {"Killed 12 flies with 20 points"}, rows(b));
        click(b, 0);
        // ORDER BY Flies, Points DESC
        assertArrayEquals(new String[] {"Killed 5 flies with 30 points", "Killed 12 flies with 20 points"}, rows(b));
        // Deleting empties the list, and a new instance afterwards finds nothing stored either.
        click(b, 3);
        assertEquals(0, rows(b).length);
        assertEquals(0, rows(open(1, 1, 1)).length);
        click(b, 4);
        assertTrue(b.isFinishing());
    }

    @Test
    public void fromSettingsNothingCanBeSaved() {
        // what=0, as opened from settings, shows no result text and offers nothing to save.
        FameActivity a = open(0, 0, 0);
        assertEquals("", text(a));
        assertFalse(a.findViewById(R.id.fame).isEnabled());
    }

    @Test
    public void photoIsSavedAndShown() {
        FameActivity a = open(1, 12, 20);
        // The photo button starts an image-capture request and waits for its result.
        click(a, 1);
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());

        File file = new File(a.getFilesDir(), "myImage.png");
        // A cancelled capture leaves no file behind.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, new Intent());
        assertFalse(file.exists());

        // A red 7 by 5 bitmap comes back, and the PNG saved in the app's files folder must keep
        // both its width and its colour.
        Bitmap photo = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(7, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(3, 2));
        assertShown(a);
        // A later instance opened without a round still loads and shows the saved photo.
        assertShown(open(0, 0, 0));
    }

    private static void assertShown(Activity a) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(7, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(3, 2));
    }

    @Test
    public void cosmicGetsTheResultAndFameCloses() {
        FameActivity a = open(1, 12, 20);
        // Going cosmic forwards all four extras unchanged and closes this activity.
        click(a, 2);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CosmicActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("what", -1));
        assertEquals(12, next.getIntExtra("number", -1));
        assertEquals(20, next.getIntExtra("points", -1));
        assertEquals(40, next.getIntExtra("speed", -1));
        assertTrue(a.isFinishing());
    }
}

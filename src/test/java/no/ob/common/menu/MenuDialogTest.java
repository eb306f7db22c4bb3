/*
 * Robolectric test of a MenuDialog holding three ItemViews. A tap should reach the host activity
 * and close the dialog, and select should leave only the last selected item marked.
 */
package no.ob.common.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import no.ob.common.R;
import no.ob.common.edit.EditHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogTest {

    @Test
    public void tappedItemReachesActivityAndSelectChecksIt() {
        EditHost host = Robolectric.buildActivity(EditHost.class).setup().get();
        MenuDialog menu = new MenuDialog(host);
        LinearLayout rows = new LinearLayout(host);
        ItemView[] items = new ItemView[3];
        // Ids 1 to 3 match the handle calls below; each item's first child is the image later
        // checked for the mark.
        for (int i = 0; i < 3; i++) {
            items[i] = new ItemView(host);
            items[i].setId(i + 1);
            items[i].addView(new ImageView(host));
            items[i].addView(new TextView(host));
            rows.addView(items[i]);
        }
        menu.setContentView(rows);
        menu.show();
        for (int i = 1; i <= 3; i++) {
            // Every id is grouped with the same three items.
            menu.handle(i).group(items);
        }
        items[1].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(items[1], host.picked);
        assertFalse(menu.isShowing());
        // Selecting items[1] after items[0] should leave the ok image on items[1] only.
        items[0].select();
        items[1].select();
        for (int i = 0; i < 3; i++) {
            ImageView mark = (ImageView) items[i].getChildAt(0);
            assertEquals(i == 1, shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ok);
        }
    }
}

/*
 * Robolectric test that opens a ComboBox's drop-down, picks an item, and checks the selection, the
 * listener's index and the closed popup.
 */
package no.ob.common.edit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class ComboBoxTest {

    @Test
    public void dropDownPicksAnItem() {
        EditHost host = Robolectric.buildActivity(EditHost.class).setup().get();
        ComboBox box = new ComboBox(host);
        host.setContentView(box);
        box.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, new String[] {"one", "two", "three"}));
        // -9 is no index an item can have, so a changed value shows the listener ran.
        int[] told = {-9};
        box.setTextChangeListener((view, adapter, text, index, id) -> told[0] = index);
        // Child 1 is clicked to open the list; child 0 is the ObEdBox text field checked below.
        box.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Clicking position 1 should select "two", report index 1 and close the popup.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("two", box.getSelectedItem());
        assertEquals(1, told[0]);
        assertFalse(((ObEdBox) box.getChildAt(0)).isPopupShowing());
        // Selecting by code should also change the selected item.
        box.setSelection(2);
        assertEquals("three", box.getSelectedItem());
    }
}

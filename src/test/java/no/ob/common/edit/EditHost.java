/*
 * Activity for tests that serves as edit container and menu target. It records the command from
 * getRefFile in asked and the item from selected in picked; setRefFile always answers true.
 */
package no.ob.common.edit;

import android.app.Activity;
import no.ob.common.menu.ItemView;
import no.ob.common.menu.MenuSelect;

public class EditHost extends Activity implements IEditContainer, MenuSelect {
    public int asked;
    public ItemView picked;
    public void getRefFile(String suffix, int cmd) { asked = cmd; }
    public boolean setRefFile(String path, int cat) { return true; }
    public void selected(ItemView item) { picked = item; }
}

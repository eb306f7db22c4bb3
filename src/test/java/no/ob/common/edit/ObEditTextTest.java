/*
 * Robolectric tests of ObEditText inside an EditHost activity, covering plain and HTML loading,
 * references, find and replace, and the font and link dialogs. Each dialog is reached by idling
 * the main looper and taking the latest one. Its fields are then filled and it is confirmed by
 * clicking its buttons.
 */
package no.ob.common.edit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.style.*;
import android.widget.*;
import no.ob.flies.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ObEditTextTest {
    EditHost host;
    ObEditText ed;

    @Before
    public void setUp() {
        // Each test gets a fresh activity and editor, so text and spans never carry over between
        // tests.
        host = Robolectric.buildActivity(EditHost.class).setup().get();
        ed = new ObEditText(host);
        host.setContentView(ed);
    }

    Dialog dlg() {
        // Idling first lets a dialog posted to the main looper be shown before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    <T> T v(Dialog d, int id) {
        // The cast is unchecked, so a wrong type fails only where the result is used.
        return (T) d.findViewById(id);
    }

    <T> T span(Class<T> c) {
        T[] s = ed.getText().getSpans(0, ed.length(), c);
        // Returns null when the text has no span of the class, which the assertNull checks below
        // rely on.
        return s.length > 0 ? s[0] : null;
    }

    String find(String text, String what, String with, int button, boolean whole) {
        ed.setText(text, ObEditText.PLAIN);
        // A non-null replacement opens the replace form.
        ed.findReplaceDialog(with != null);
        Dialog d = dlg();
        ((EditText) v(d, R.id.findstr)).setText(what);
        ((EditText) v(d, R.id.replacestr)).setText(with);
        ((CheckBox) v(d, R.id.whole)).setChecked(whole);
        ((ImageButton) v(d, button)).performClick();
        // Replace buttons are judged by the whole text afterwards, and find by the selection
        // written as "start-end".
        return with != null ? ed.getString() : ed.getSelectionStart() + "-" + ed.getSelectionEnd();
    }

    @Test
    public void loadsTextAndTakesReferences() {
        ed.setText("a <b> & c", ObEditText.PLAIN);
        assertEquals("a <b> & c", ed.getString());
        // Flag 0 parses the markup: the visible text loses the tags, while getString rebuilds HTML
        // that keeps the b tag.
        ed.setText("<html><body>Hi <b>there</b></body></html>", 0);
        assertEquals("Hi there", ed.getText().toString());
        assertTrue(ed.getString().matches("(?s)<html>.*Hi <b>there</b>.*</html>\\s*"));
        assertEquals(ed.getString(), ed.getHtml());
        ed.getRefFile("png", IEditContainer.PICK_PICTURE);
        // The host is expected to receive 71 as its command.
        assertEquals(71, host.asked);
        ed.setRefFile("/pics/cat.png", IEditContainer.PICK_PICTURE);
        assertEquals("/pics/cat.png", span(ImageSpan.class).getSource());
        // A picked file goes to the attachment list instead of the text.
        ed.setRefFile("/docs/a.pdf", IEditContainer.PICK_FILE);
        assertArrayEquals(new String[] {"/docs/a.pdf"}, ed.getAttachments());
    }

    @Test
    public void findsAndReplaces() {
        assertEquals("0-5", find("Hello world", "Hello", null, R.id.find, false));
        // Whole-word search skips "cats" at 2 and selects "cat" from 9 to 12.
        assertEquals("9-12", find("a cats b cat", "cat", null, R.id.find, true));
        // Replace changes only the first match.
        assertEquals("dog and cat", find("cat and cat", "cat", "dog", R.id.replace, false));
        // Replacing "cat" with "cats" stops after two changes, so inserted text is not searched
        // again.
        assertEquals("cats and cats", find("cat and cat", "cat", "cats", R.id.replaceall, false));
        // An empty replacement deletes each "a".
        assertEquals("x", find("xaaa", "a", "", R.id.replaceall, false));
        // With whole words on, "cats" stays.
        assertEquals("dog cats dog", find("cat cats cat", "cat", "dog", R.id.replaceall, true));
        assertEquals("0-3", find("cat and cat", "cat", null, R.id.find, false));
        // findNext goes on from the selection 0-3 to the second "cat" at 8.
        ed.findNext();
        assertEquals(8, ed.getSelectionStart());
    }

    @Test
    public void fontDialogStylesTheSelection() {
        ed.setText("Hello world", ObEditText.PLAIN);
        ed.setSelection(0, 5);
        // Pass 0 sets caption 2, colour 1 and all three styles. Pass 1 sets caption and colour
        // back to their first entries and unchecks the styles.
        for (int pass = 0; pass < 2; pass++) {
            PopupMenu style = new PopupMenu(host, ed);
            style.inflate(R.menu.style);
            ed.getCustomSelectionActionModeCallback().onActionItemClicked(null, style.getMenu().findItem(R.id.alpha));
            Dialog d = dlg();
            assertEquals(7, ((Spinner) v(d, R.id.caption)).getCount());
            assertEquals(Color.BLACK, ((Spinner) v(d, R.id.color)).getItemAtPosition(0));
            ((Spinner) v(d, R.id.caption)).setSelection(2 - 2 * pass);
            ((Spinner) v(d, R.id.color)).setSelection(1 - pass);
            for (int id : new int[] {R.id.bold, R.id.italic, R.id.underline}) {
                // The checkboxes show the selection's current style: clear on pass 0, and set on
                // pass 1 because pass 0 applied them.
                assertEquals(pass == 1, ((CheckBox) v(d, id)).isChecked());
                ((CheckBox) v(d, id)).setChecked(pass == 0);
            }
            ((ImageButton) v(d, R.id.ok)).performClick();
            if (pass == 0) {
                // Caption 2 gives size 1.4 and colour 1 gives 0xFFC62828. Bold and italic join in
                // one StyleSpan, and the underline ends at 5, the end of the selection.
                assertEquals(1.4f, span(RelativeSizeSpan.class).getSizeChange(), 0);
                assertEquals(0xFFC62828, span(ForegroundColorSpan.class).getForegroundColor());
                assertEquals(Typeface.BOLD_ITALIC, span(StyleSpan.class).getStyle());
                assertEquals(5, ed.getText().getSpanEnd(span(UnderlineSpan.class)));
            }
        }
        // After pass 1 no character style is left.
        assertNull(span(CharacterStyle.class));
    }

    @Test
    public void fontDialogReplacesTheSpansItChanges() {
        ed.setText("Hello world", ObEditText.PLAIN);
        ed.setSelection(0, 5);
        // caption, color, bold; italic stays checked: 1.4 red bold, then 1.5 blue, then black
        int[][] passes = {{2, 1, 1}, {1, 2, 0}, {1, 0, 0}};
        for (int[] p : passes) {
            PopupMenu style = new PopupMenu(host, ed);
            style.inflate(R.menu.style);
            ed.getCustomSelectionActionModeCallback().onActionItemClicked(null, style.getMenu().findItem(R.id.alpha));
            Dialog d = dlg();
            ((Spinner) v(d, R.id.caption)).setSelection(p[0]);
            ((Spinner) v(d, R.id.color)).setSelection(p[1]);
            ((CheckBox) v(d, R.id.bold)).setChecked(p[2] == 1);
            ((CheckBox) v(d, R.id.italic)).setChecked(true);
            ((ImageButton) v(d, R.id.ok)).performClick();
        }
        // Three passes leave one size span and one style span over the selection, so each pass
        // replaced the spans it changed instead of adding more.
        RelativeSizeSpan[] sizes = ed.getText().getSpans(0, 5, RelativeSizeSpan.class);
        assertEquals(1, sizes.length);
        assertEquals(1.5f, sizes[0].getSizeChange(), 0);
        // Colour 0 removes the colour span rather than adding a black one.
        assertNull(span(ForegroundColorSpan.class));
        StyleSpan[] styles = ed.getText().getSpans(0, 5, StyleSpan.class);
        assertEquals(1, styles.length);
        assertEquals(Typeface.ITALIC, styles[0].getStyle());
    }

    @Test
    public void linkDialogMakesHttpLinks() {
        ed.setText("", ObEditText.PLAIN);
        // Pass 0 views the link and passes 1 and 2 confirm it; only the last text already has a
        // scheme.
        String[] typed = {"example.org", "example.org", "http://example.org/a"};
        for (int i = 0; i < 3; i++) {
            ed.linkDialog("Site", null);
            Dialog d = dlg();
            ((EditText) v(d, R.id.edit)).setText(typed[i]);
            ((ImageButton) v(d, i == 0 ? R.id.view : R.id.ok)).performClick();
        }
        assertEquals("http://example.org", shadowOf(host).getNextStartedActivity().getDataString());
        URLSpan[] links = ed.getText().getSpans(0, ed.length(), URLSpan.class);
        // A typed full URL is kept as it is.
        assertEquals("http://example.org/a", links[1].getURL());
        links[0].onClick(ed);
        // Clicking the link made from "example.org" opens a URI with that host.
        assertEquals("example.org", shadowOf(host).getNextStartedActivity().getData().getHost());
        for (int button : new int[] {R.id.view, R.id.ok}) {
            // The same https address is typed for each button; its scheme is kept and not replaced
            // by http.
            ed.linkDialog("Pay", null);
            ((EditText) v(dlg(), R.id.edit)).setText("https://secure.example/pay");
            ((ImageButton) v(dlg(), button)).performClick();
        }
        assertEquals("https://secure.example/pay", shadowOf(host).getNextStartedActivity().getDataString());
        assertEquals("https://secure.example/pay", ed.getText().getSpans(0, ed.length(), URLSpan.class)[2].getURL());
        ed.setText("<a href='http://example.org'>Site</a>", ObEditText.HTML);
        ed.setSelection(0, 4);
        // Opening the action mode on a linked selection brings up the link dialog filled with the
        // current URL.
        ed.startActionMode(ed.getCustomSelectionActionModeCallback());
        assertEquals("http://example.org", ((EditText) v(dlg(), R.id.edit)).getText().toString());
        ((EditText) v(dlg(), R.id.edit)).setText("example.net");
        ((ImageButton) v(dlg(), R.id.ok)).performClick();
        assertEquals("http://example.net", span(URLSpan.class).getURL());
        // Counting "<a " shows the edited link replaced the old one rather than adding a second.
        assertEquals(1, ed.getString().split("<a ").length - 1);
    }
}

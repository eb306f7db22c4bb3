/*
 * Robolectric tests of HTML-to-text conversion: entity decoding and tag removal, and HtmlStr's
 * handling of background colour, tables, lists and images.
 */
package no.ob.common.edit;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;
import android.text.style.BulletSpan;
import android.text.style.ImageSpan;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlStrTest {

    @Test
    public void decodesEntitiesAndStripsTags() {
        // The expected text drops the decoded &lt;i&gt; along with the p tag and the outer spaces,
        // so a tag spelled with entities is removed too.
        assertEquals("Tom & Jerry\u00a0\u00a9 AB \u03b1x",
                HtmlUtil.convertHTML(" <p>Tom &amp; Jerry&nbsp;&copy; &#65;&#x42; &alpha;&lt;i&gt;x</p> "));
    }

    @Test
    public void keepsColourTablesListsAndFileImages() {
        String png = new File("src/main/res/drawable/ok.png").getAbsolutePath();
        HtmlStr s = new HtmlStr("<html><body bgcolor='#ff0000'><table><tr><td>a</td><td>b</td></tr></table>"
                + "<ul><li>one</li></ul><img src='file:" + png + "'></body></html>");
        // The bgcolor #ff0000 gains full alpha and is read through a static getter.
        assertEquals(0xFFFF0000, HtmlStr.getBgColor());
        // Cells of a table row each start with a tab, and the row ends with a newline.
        assertTrue(s.toString().startsWith("\ta\tb\n"));
        assertEquals(1, s.getSpans(0, s.length(), BulletSpan.class).length);
        ImageSpan img = s.getSpans(0, s.length(), ImageSpan.class)[0];
        // The image span is as wide as the bitmap decoded from the same file.
        assertEquals(BitmapFactory.decodeFile(png).getWidth(), img.getDrawable().getBounds().width());
    }
}

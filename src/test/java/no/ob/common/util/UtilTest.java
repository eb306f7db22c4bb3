/*
 * Robolectric tests of the utility classes. They cover zip and unzip with entries kept inside the
 * target, the Expression evaluator with functions supplied by a subclass, unit conversion, string
 * and file-name helpers, and the file logger.
 */
package no.ob.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Supplies functions for Expression: mVar is copied first as the called name. "max" reads a
     * second argument, and any other name takes the square root of the first.
     */
    static class Calc extends Expression {
        @Override
        protected float function() {
            String name = mVar;
            float a = assignment();
            return name.equals("max") ? Math.max(a, assignment()) : (float) Math.sqrt(a);
        }
    }

    @Test
    public void zipUnzipRoundTripRefusesEntriesOutsideTheFolder() throws Exception {
        File src = tmp.newFolder("src"), out = tmp.newFolder("out");
        tmp.newFolder("outside"); // its name starts like the target's
        FileUtils.makeTextFile(new File(src, "a.txt"), "alpha");
        FileUtils.makeTextFile(new File(src, "b.txt"), "beta");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        assertTrue(Compress.zip(src, new String[] {"a.txt", "b.txt"}, zip));
        // The round trip restores both files under out with their text.
        Compress.unzip(new ByteArrayInputStream(zip.toByteArray()), out);
        assertEquals("alpha", FileUtils.readText(new FileInputStream(new File(out, "a.txt"))));
        assertEquals("beta", FileUtils.readText(new FileInputStream(new File(out, "b.txt"))));
        FileUtils.deleteAllFiles(out);
        // deleteAllFiles empties the folder but leaves the folder itself.
        assertEquals(0, out.list().length);

        // Both names climb out of out. The second lands in the sibling whose name starts with
        // "out", so a plain prefix test on the path strings would let it through.
        for (String name : new String[] {"../evil.txt", "../outside/evil.txt"}) {
            zip.reset();
            ZipOutputStream z = new ZipOutputStream(zip);
            z.putNextEntry(new ZipEntry(name));
            z.write('x');
            z.close();
            try {
                Compress.unzip(new ByteArrayInputStream(zip.toByteArray()), out);
                fail(name);
            } catch (IOException e) {
                // Each refused entry must also leave no file behind.
                assertFalse(new File(out, name).exists());
            }
        }
        new File(src, "sub").mkdir();
        FileUtils.makeTextFile(new File(src, "sub/c.txt"), "gamma");
        zip.reset();
        Compress.zip(src, new String[] {"sub/c.txt"}, zip);
        // An entry in a subfolder creates that folder on unzip.
        Compress.unzip(new ByteArrayInputStream(zip.toByteArray()), out);
        assertEquals("gamma", FileUtils.readText(new FileInputStream(new File(out, "sub/c.txt"))));
        // a listed file that is missing fails the zip
        assertFalse(Compress.zip(src, new String[] {"a.txt", "gone.txt"}, new ByteArrayOutputStream()));
        // text is read to its end, past what available() tells
        assertEquals("abcd", FileUtils.readText(new SequenceInputStream(
                new ByteArrayInputStream("ab".getBytes()), new ByteArrayInputStream("cd".getBytes()))));
    }

    @Test
    public void expressionKeepsPrecedenceVariablesAndCallerFunctions() {
        Calc c = new Calc();
        // Multiplication binds tighter, so 2 + 12 = 14.
        assertEquals(14f, c.evaluate("2 + 3 * 4"), 0);
        // With unary minus and division, -3 + 2 = -1.
        assertEquals(-1f, c.evaluate("-3 + 4 / 2"), 0);
        assertEquals(5f, c.evaluate("10 - (2 + 3)"), 0);
        // An assignment returns the value it stores, and x stays 5 for the lines below.
        assertEquals(5f, c.evaluate("x = 5"), 0);
        // With x at 5 the test is false, so the else value 7 is taken.
        assertEquals(7f, c.evaluate("x < 3 ? 1 : 7"), 0);
        // max(4, 9) = 9, and 2 * 9 + 1 = 19.
        assertEquals(19f, c.evaluate("2 * max(4, x + 4) + 1"), 0);
        // sqrt(16) = 4 and 4 * 3 = 12. After the comma y is set to 2, and the value of the first
        // part is returned.
        assertEquals(12f, c.evaluate("sqrt(x * 4 - 4) * 3, y = 2"), 0);
        assertEquals(Float.valueOf(2f), c.getValues().get("y"));
        // && and || read their right side even when the left decides
        assertEquals(3f, c.evaluate("((1)||(0))*3"), 0);
        // True counts as 1 and false as -1, so false times 3 is -3.
        assertEquals(-3f, c.evaluate("((0)&&(1))*3"), 0);
        assertEquals(-1f, c.evaluate("(1)&&(1)&&(0)"), 0);
        assertEquals(-1f, c.evaluate("(3 > 2) && (1 > 5)"), 0);
        assertEquals(1f, c.evaluate("(1 > 2) || (2 > 1)"), 0);
        // decrement and increment
        assertEquals(4f, c.evaluate("--x"), 0);
        assertEquals(7f, c.evaluate("++x + 1"), 0);
        assertEquals(7f, c.evaluate("x - -2"), 0);
    }

    @Test
    public void unitsStringsFileNamesAndLoggerGiveTheirDocumentedResults() throws Exception {
        Units u = new Units(false);
        // 100 in imperial mode gives 212 F, that is 100 * 9 / 5 + 32.
        assertEquals(212f, u.iTemp(100), 1e-3);
        assertEquals("212.0F", u.cnvTemp(100));
        // 10 is taken as metres per second: 10 * 3.6 = 36 km/h, about 22.4 mph.
        assertEquals("22.4mph", u.cnvSpeed(10));
        // 200 kPa is about 29 psi, that is 200 * 0.145.
        assertEquals(29f, u.iKPa(200), 1e-3);
        // The smallest positive float prints as a dash.
        assertEquals("-", u.cnvMeter(Float.MIN_VALUE));
        u.unit(true);
        assertEquals("36.0km/h", u.cnvSpeed(10));
        assertEquals(100f, u.iKPa(100), 0);

        // Seven hex digits give three characters, so the lone last digit is dropped.
        assertEquals("Hi*", StringUtil.asciCnv("48692af"));

        // Only the folder and the last extension are removed, and a name that begins with a dot
        // keeps it.
        assertEquals("c.tar", FileUtils.getBaseFile("a.b/c.tar.gz"));
        assertEquals(".profile", FileUtils.getBaseFile(".profile"));
        assertEquals("gz", FileUtils.getExtention("c.tar.gz"));
        // A dot in a folder name does not count as an extension.
        assertEquals("", FileUtils.getExtention("/x/dir.v2/readme"));
        // getBasePath makes the path absolute and drops the extension, and leaves a name without
        // one as it is.
        assertEquals(new File("d.v2/c").getAbsolutePath(), FileUtils.getBasePath("d.v2/c.txt"));
        assertEquals(new File("d.v2/readme").getAbsolutePath(), FileUtils.getBasePath("d.v2/readme"));
        assertEquals("d.v2/readme", FileUtils.stripExt("d.v2/readme"));
        // Upper case in the extension still matches.
        assertEquals("application/pdf", FileUtils.getMime("A.PDF", true));
        // With false, the same extension gives text/plain.
        assertEquals("text/plain", FileUtils.getMime("a.pdf", false));

        ObLogger log = new ObLogger("oblog", false);
        // Logged before startLogging, so this line is not written.
        log.log("lost");
        log.startLogging();
        // The quoted pattern is a literal, so each line starts with "at", then a colon and a tab.
        log.dateformat("'at'");
        log.log("hello");
        log.close();
        assertFalse(log.isLogging());
        File[] files = Environment.getExternalStoragePublicDirectory("oblog").listFiles();
        assertEquals(1, files.length);
        // The file name is twelve digits followed by .log.
        assertTrue(files[0].getName().matches("\\d{12}\\.log"));
        // The file holds one line, ended by CR LF.
        assertEquals("at:\thello\r\n", FileUtils.readText(new FileInputStream(files[0])));
    }
}

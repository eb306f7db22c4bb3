/*
 * Robolectric tests of DbTool through a one-table subclass. They cover row edits, CSV export and
 * import with titles, and backup and restore that depend on the external storage state.
 */
package no.ob.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbToolTest {

    /**
     * Database scores.db at version 1, whose onCreate makes the Fame table of Id, Name and Points.
     */
    static class Scores extends DbTool {
        Scores() {
            super(RuntimeEnvironment.getApplication(), "scores.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Fame (Id INTEGER PRIMARY KEY, Name VARCHAR, Points INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static final String[] COLS = {"Name", "Points"};

    private static String rows(DbTool db, String table) {
        // ORDER BY 1 sorts by Id, the first column.
        Cursor c = db.query("SELECT * FROM " + table + " ORDER BY 1");
        // Name and Points are read below as columns 1 and 2, and a NULL Points reads as 0 through
        // getInt.
        String s = String.join(",", c.getColumnNames()) + ":";
        while (c.moveToNext()) s += " " + c.getString(1) + "=" + c.getInt(2);
        c.close();
        return s;
    }

    @Test
    public void editsAndCsvExportImportWithTitles() throws Exception {
        Scores db = new Scores();
        // The first insert is expected to return 1.
        assertEquals(1, db.insrt("Fame", COLS, "ann", 5));
        db.insrt("Fame", COLS, "bob", 7);
        db.insrt("Fame", COLS, "eve", 1);
        // update and delete each report one changed row.
        assertEquals(1, db.update("Fame", "Name='bob'", new String[] {"Points"}, 9));
        assertEquals(1, db.delete("Fame", "Name=?", new String[] {"eve"}));
        assertEquals("Id,Name,Points: ann=5 bob=9", rows(db, "Fame"));
        // Only Name is given, so cat's Points stays NULL.
        db.insrt("Fame", new String[] {"Name"}, "cat");

        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File fame = new File(dir, "Fame.csv"), copy = new File(dir, "Copy.csv");
        // true writes the column titles as the first line.
        assertTrue(db.exporting(fame, true));
        FileUtils.copyFile(fame, copy);
        // A null where clause deletes every row.
        db.delete("Fame", null);
        assertTrue(db.importing(fame, true));
        // The import restores all three rows, with cat's Points still NULL, as checked below.
        assertEquals("Id,Name,Points: ann=5 bob=9 cat=0", rows(db, "Fame"));
        // a new table takes its columns from the titles
        assertTrue(db.importing(copy, true));
        assertEquals("Id,Name,Points: ann=5 bob=9 cat=0", rows(db, "Copy"));
        // NULL comes back as NULL
        for (String table : new String[] {"Fame", "Copy"})
            assertEquals(1, db.query("SELECT * FROM " + table + " WHERE Points IS NULL").getCount());

        FileUtils.makeTextFile(fame, "a,b\n1,2\n");
        // The titles a,b are not Fame's columns, and the test expects the import to return false.
        assertFalse(db.importing(fame, true));
    }

    @Test
    public void backupAndRestoreOnMountedExternalStorage() {
        Scores db = new Scores();
        // with write-ahead logging the open connection keeps recent rows outside the file
        db.mDb.enableWriteAheadLogging();
        db.insrt("Fame", COLS, "ann", 5);
        File dir = new File(Environment.getExternalStorageDirectory(), "backup");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed, backup is expected to return false.
        assertFalse(db.backup(dir));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(db.backup(dir));
        db.delete("Fame", null);
        db.insrt("Fame", COLS, "bob", 7);
        // Restoring returns the state at backup time: ann comes back and bob, added later, is
        // gone.
        assertTrue(db.restore(dir));
        assertEquals("Id,Name,Points: ann=5", rows(db, "Fame"));
        // A folder with no backup makes restore return false.
        assertFalse(db.restore(new File(dir, "none")));
    }
}

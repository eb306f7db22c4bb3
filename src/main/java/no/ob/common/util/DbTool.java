package no.ob.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.sql.Timestamp;

public abstract class DbTool extends SQLiteOpenHelper {

    protected static Context mContext;

    private static final int BUFFER = 4096;
    private static final String INTEGER = "INTEGER";
    private static final String VARCHAR = "VARCHAR";
    private static final String BLOB = "BLOB";

    protected SQLiteDatabase mDb = null;


    public DbTool(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);

        mContext = context;

        mDb = getWritableDatabase();
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void finalize() {
        if (mDb != null) {
            mDb.close();
        }
        mDb = null;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void sqlExec(String insert) {
        mDb.execSQL(insert);
    }

    public void sqlExec(String clause, Object... parms) {
        mDb.execSQL(clause, parms);
    }

    public void execIgnore(String insert) {
        try {
            mDb.execSQL(insert);
        } catch (Throwable tw) {
            // ignore
        }
    }

    public Cursor query(String querry) {
        return mDb.rawQuery(querry, null);
    }

    public Cursor query(String querry, String[] parms) {
        return mDb.rawQuery(querry, parms);
    }

    /**
     * Insert a row.
     *
     * @param table
     * @param columns names of the columns
     * @param values
     * @return id of inserted row.
     */
    public long insrt(String table, String[] columns, Object... values) {
        return mDb.insert(table, null, createValues(columns, values));
    }


    private ContentValues createValues(String[] columns, Object... values) {
        ContentValues cvs = new ContentValues();
        int i = 0;
        for (String col : columns) {
            Object va = values[i++];
            if (va instanceof String)
                cvs.put(col, (String) va);
            else if (va instanceof byte[])
                cvs.put(col, (byte[]) va);
            else if (va instanceof Long)
                cvs.put(col, (Long) va);
            else if (va instanceof Float)
                cvs.put(col, (Float) va);
            else if (va instanceof Double)
                cvs.put(col, (Double) va);
            else
                cvs.put(col, (Integer) va);
        }
        return cvs;
    }

    /**
     * delete rows matching the where clause
     *
     * @param table
     * @param whereClause
     * @return number of rows affected
     */
    public int delete(String table, String whereClause) {
        return mDb.delete(table, whereClause, null);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }

    /**
     * Update table with new values
     *
     * @param table       name
     * @param whereClause text
     * @param columns     to be updated
     * @param values      to update
     * @return number of rows affected
     */
    public int update(String table, String whereClause, String[] columns, Object... values) {
        return mDb.update(table, createValues(columns, values), whereClause, null);
    }

    public int update(String table, ContentValues cvs, String whereClause, String... whereArgs) {
        return mDb.update(table, cvs, whereClause, whereArgs);
    }

    public static Timestamp getTimeStamp(Cursor cursor, int index) {
        try {
            return Timestamp.valueOf(cursor.getString(index));
        } catch (Exception e) {
        }
        return new Timestamp(System.currentTimeMillis());
    }

    public static Date getDate(Cursor cursor, int index) {
        return Date.valueOf(cursor.getString(index));
    }

    public boolean backup(File backupDir) {
        if (isSDCardWriteable()) {
            String path = mDb.getPath();
            File oldDB = new File(path);
            int ix = path.lastIndexOf('/');
            if (ix > 0)
                path = path.substring(ix + 1);
            if (!backupDir.exists())
                backupDir.mkdirs();
            if (oldDB.exists()) {
                File newDB = new File(backupDir, path);
                // the file is copied only while no connection holds it
                mDb.close();
                try {
                    newDB.createNewFile();
                    FileUtils.copyFile(oldDB, newDB);
                    return true;
                } catch (Exception e) {
                    Log.e(getClass().getName(), e.getMessage());
                } finally {
                    mDb = getWritableDatabase();
                }
            }
        }
        return false;
    }

    public boolean restore(File backupDir) {
        if (isSDCardReadable()) {
            String path = mDb.getPath();
            File oldDB = new File(path);
            int ix = path.lastIndexOf('/');
            if (ix > 0)
                path = path.substring(ix + 1);
            File newDB = new File(backupDir, path);
            if (newDB.exists()) {
                // the file is replaced only while no connection holds it
                mDb.close();
                try {
                    FileUtils.copyFile(newDB, oldDB);
                    return true;
                } catch (Exception e) {
                    Log.e(getClass().getName(), "restore: " + e.getMessage());
                } finally {
                    mDb = getWritableDatabase();
                }
            }
        }
        return false;
    }

    public boolean importing(File fil, boolean hasHeader) {
        String file = fil.getName();
        try {
            if (file.endsWith(".csv")) {
                importCsv(fil, file.substring(0, file.length() - 4), hasHeader, ",");
                return true;
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "Importing: " + e.getMessage(), e);
        }
        return false;
    }

    public boolean exporting(File fil, boolean hasHeader) {
        String file = fil.getName();
        try {
            if (file.endsWith(".csv")) {
                exportCsv(fil, file.substring(0, file.length() - 4), hasHeader);
                return true;
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "Exporting: " + e.getMessage(), e);
        }
        return false;
    }


    /*******************************************************************************
     * Export as csv (comma separated value) to file
     *******************************************************************************/
    private void exportCsv(File fileName, String table, boolean hasHeaders) throws IOException {

        FileWriter fw = new FileWriter(fileName);
        Cursor cursor = mDb.rawQuery("SELECT * from " + table, null);
        int columns = cursor.getColumnCount();
        if (hasHeaders) {
            fw.append(cursor.getColumnName(0));
            for (int i = 1; i < columns; i++)
                fw.append(", " + cursor.getColumnName(i));
            fw.append("\n");
        }
        // NULL is written as an empty field, which import reads back as NULL
        while (cursor.moveToNext()) {
            fw.append(cursor.isNull(0) ? "" : cursor.getString(0));
            for (int i = 1; i < columns; i++)
                fw.append("," + (cursor.isNull(i) ? "" : cursor.getString(i)));
            fw.append("\n");
        }
        cursor.close();
        fw.close();
    }

    /**
     * Import comma separated value file specified with an input stream.
     *
     * @param is        input stream to read from
     * @param table     name of imported table
     * @param hasTitles uses file column titles if true
     * @param separator between fields
     * @throws Exception
     */
    public void importCsv(InputStream is, String table, boolean hasTitles, String separator) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(is), BUFFER);
        importCsv(in, table, hasTitles, separator);
        in.close();
        is.close();
    }

    /**
     * @param fileName  file name of import
     * @param table     name of imported table
     * @param hasTitles uses file column titles if true
     * @param separator between fields
     * @throws Exception
     */
    private void importCsv(File fileName, String table, boolean hasTitles, String separator) throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(fileName), BUFFER);
        try {
            importCsv(in, table, hasTitles, separator);
        } finally {
            in.close();
        }
    }

    /**
     * Common import for csv reader
     *
     * @param in        input reader
     * @param table     name of imported table
     * @param hasTitles uses file column titles if true
     * @param separator between fields
     * @throws Exception
     */
    private void importCsv(BufferedReader in, String table, boolean hasTitles, String separator) throws Exception {
        int columns = 0;
        try {
            Cursor cursor = mDb.rawQuery("SELECT * from " + table, null);
            columns = cursor.getColumnCount();
            cursor.close();
        } catch (SQLiteException e) {
            // no such table yet: it is created from the titles below
        }
        String line = null;
        int row = 0;
        while ((line = in.readLine()) != null) {
            String[] fields = line.split(separator, -1);
            row++;
            if (row == 1 && hasTitles) {
                if (columns == 0) {
                    line = in.readLine();
                    if (line != null) {
                        String[] firstRow = line.split(separator, -1);
                        createTable(table, fields, firstRow);
                        fields = firstRow;
                    }
                } else if (columns != fields.length)
                    throw new Exception("Column mismatch in " + table);
                else
                    continue; //if header
            }
            // field values are bound as arguments, not written into the statement
            String insert = "INSERT OR REPLACE INTO " + table + " VALUES (?";
            for (int i = 1; i < fields.length; i++)
                insert += ", ?";
            insert += ")";
            for (int i = 0; i < fields.length; i++)
                if (fields[i].length() == 0)
                    fields[i] = null;

            try {
                mDb.execSQL(insert, fields);
            } catch (Exception e) {
                Log.e(getClass().getName(), "Import CSV: " + e.getMessage());
            }
        }
        in.close();
    }

    private void createTable(String table, String[] titles, String[] fields) {
        // column types are guessed from the first data row
        String tableClause = "CREATE TABLE " + table + " (" + titles[0] + " "
                + getColumnType(fields[0]);
        for (int i = 1; i < fields.length; i++)
            tableClause += ", " + (i < titles.length ? titles[i] : fields[i]) + " " + getColumnType(fields[i]);
        tableClause += ")";
        mDb.execSQL(tableClause);
    }

    private String getColumnType(String field) {
        if (field.length() == 0)
            return BLOB;
        if (field.charAt(0) == '\'')
            return VARCHAR;
        if (Character.isLetter(field.charAt(0)))
            return VARCHAR;
        if (Character.isDigit(field.charAt(0)))
            return INTEGER;
        return BLOB;
    }

    /**
     * Checks if external storage is available for read
     */
    private boolean isSDCardReadable() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    // Check if external storage is writeable
    private boolean isSDCardWriteable() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

}

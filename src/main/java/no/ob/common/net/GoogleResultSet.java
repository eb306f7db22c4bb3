/*
 * An in-memory cursor over rows of string cells. Subclasses fill the protected lists, since the
 * base constructor ignores its argument. The cursor starts at -1, before the first row. next() and
 * previous() put it back when a move would leave the rows. The typed getters return 0 or null for
 * a missing or unparsable cell, but getString lets an index error propagate.
 */
package no.ob.common.net;

import java.sql.Timestamp;
import java.util.ArrayList;

public class GoogleResultSet {

    protected ArrayList<String> mMeta = new ArrayList<String>();
    protected ArrayList<ArrayList<String>> mRows = new ArrayList<ArrayList<String>>();
    protected int mCurrent=-1;
    /**
     * Set by subclasses to the cell count of a row.
     */
    protected int mColumnLength = 0;

    public GoogleResultSet(String result) {}

    /**
     * Not checked against the row count; on an empty set, getString then throws and the typed
     * getters return defaults.
     */
    public void first() {
        mCurrent = 0;
    }

    /**
     * On an empty set this gives -1, the position before the first row.
     */
    public void last() {
        mCurrent = mRows.size()-1;
    }

    /**
     * With 2 rows and the cursor at 1, the cursor goes to 2, which is not below 2, so it returns
     * to 1 and next() returns false.
     */
    public boolean next() {
        if (++mCurrent < mRows.size()) {
            return true;
        } else {
            mCurrent--;
            return false;
        }
    }

    public boolean previous() {
        if (--mCurrent >= 0) {
            return true;
        } else {
            mCurrent++;
            return false;
        }
    }

    public int getInt(int column) {
        int ret = 0;
        try {
            ret = Integer.parseInt(mRows.get(mCurrent).get(column));
        } catch (Exception e) {
            // Ignore
        }
        return ret;
    }

    public double getDouble(int column) {
        double ret = 0d;
        try {
            ret = Double.parseDouble(mRows.get(mCurrent).get(column));
        } catch (Exception e) {
            // Ignore
        }
        return ret;
    }

    public String getString(int column) {
        return mRows.get(mCurrent).get(column);
    }

    /**
     * The cell must hold epoch milliseconds as a whole number, so "0" gives Timestamp(0). Any
     * parse or index failure returns null.
     */
    public Timestamp getTimestamp(int column) {
        try {
            long time = Long.parseLong(mRows.get(mCurrent).get(column));
            return new Timestamp(time);
        } catch (Exception e) {
            // Ignore
            return null;
        }
    }

    /**
     * Resets the cursor to -1, so next() would start from the first row again.
     */
    public void close() {
        mMeta.clear();
        mRows.clear();
        mCurrent=-1;
    }

    public int getColumnCount() {
        return mColumnLength;
    }
}

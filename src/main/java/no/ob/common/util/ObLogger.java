/*
 * Writes timestamped text lines to a log file in a public external-storage folder. startLogging
 * opens the file and close releases it. The output stream is the only state the methods test: log
 * and flush do nothing while it is null, and each startLogging closes it before opening a new
 * file, so lines always go to the file opened last.
 */
package no.ob.common.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Very simple logger class
 */
public class ObLogger {
    private SimpleDateFormat mDateformat;
    private FileOutputStream mLog = null;
    private File mDirectory;
    private File mFile;

    /**
     * The folder is resolved from logPath as a public directory type and created if it is missing;
     * mkdir creates only the last level and its result is not checked. With autoStart false no
     * file is opened, because close returns at once on a null stream.
     */
    public ObLogger(String logPath,boolean autoStart) throws IOException {
        mDirectory = Environment.getExternalStoragePublicDirectory(logPath);
        mDirectory.mkdir();
        mDateformat = new SimpleDateFormat("dd-MM HH.mm.ss.SSS");
        if (autoStart) startLogging();
        else close();
    }

    public boolean isLogging() {
        return mLog != null;
    }

    public void startLogging() {
        try {
            // Each start closes the file still open and opens a new one named by the second, e.g.
            // "050324140709.log"; a restart within the same second appends to the same file.
            close();
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
            mFile = new File(mDirectory, sdf.format(new Date()) + ".log");
            mLog = new FileOutputStream(mFile, true);
        } catch (FileNotFoundException e) {
            // On failure the logger stays stopped, so later log calls are dropped.
            Log.e(getClass().getName(), "startLogging: " + e.getMessage(), e);
            mLog = null;
        }
    }

    @Override
    public void finalize() {
        if (mLog != null) close();
    }

    public void dateformat(String format) {
        mDateformat = new SimpleDateFormat(format);
    }

    public void log(String message) {
        if (mLog == null) return;
        try {
            String log = mDateformat.format(new Date()) + ":\t" +
                    message + "\r\n";
            mLog.write(log.getBytes());
        } catch (Exception e) {
            Log.i(getClass().getName(), "log: " + e.getMessage(), e);
        }
    }

    public void close() {
        if (mLog == null) return;
        try {
            mLog.close();
            mLog = null;
        } catch (IOException e) {
            Log.i(getClass().getName(), "close: " + e.getMessage(), e);
        }
    }

    public void flush() {
        if (mLog == null) return;
        try {
            mLog.flush();
        } catch (IOException e) {
            Log.e(getClass().getName(), "close: " + e.getMessage(), e);
        }
    }
}

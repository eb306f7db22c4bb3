/*
 * Keeps a current-time estimate from NTP or from location fixes. Each source is stored as a time
 * paired with the elapsedRealtime at which it was taken, so the estimate advances with the
 * monotonic clock. The constructor creates the SNTP helper and starts an NtpQuery when c_2.d().w()
 * is true; a(Location) records fixes. The static a() and b() get the shared instance from c_2.b()
 * and pick the newer source, falling back to the device clock. a() also fills a TimeInfo. Reads
 * with no NTP sync, or more than 8 hours after it, call resync(), which is held back while a query
 * runs and for 30 s after a failure.
 */
package com.startapp.networkTest.e;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.iab.omid.library.startapp.b_2;
import com.startapp.networkTest.c_2;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;

import java.util.TimeZone;

/**
 * 用于网络时间同步
 */

public class b
{
    private static final String TAG = b.class.getSimpleName();

    /**
     * ntpTime was taken at elapsed time ntpElapsed, locationTime at elapsed time locationElapsed.
     * -1 means not set yet. ntpSynced and locationSynced are set after the values they stand for and
     * are volatile, so a thread that sees them set also sees those values.
     */
    private boolean querying = false;
    private volatile boolean ntpSynced = false;
    private volatile boolean locationSynced = false;
    private long ntpElapsed = -1;
    private long ntpTime = -1;
    private long locationElapsed = -1;
    private long locationTime = -1;

    /**
     * elapsedRealtime of the last failed query, starting at 0. So a resync within the first 30 s
     * of uptime is skipped, e.g. now = 20000 gives 20000 - 0 < 30000.
     */
    private long lastFailure;

    private com.startapp.networkTest.e.a sntp;

    public b()
    {
        sntp = new com.startapp.networkTest.e.a();
        if (c_2.d().w())
        {
            startQuery();
        }
    }


    private void startQuery()
    {
        // executeOnExecutor exists only from Honeycomb on, so older releases use plain execute().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            new NtpQuery().execute();
        }
        else
        {
            new NtpQuery().executeOnExecutor(com.startapp.networkTest.threads.a.a().b());
        }
    }


    /**
     * 校正网络时间
     *
     */
    private void resync()
    {
        // Does nothing while the flag is off or a query is in flight.
        if (c_2.d().w() && !querying)
        {
            long now = SystemClock.elapsedRealtime();
            long staleAfter = 30000;
            // Strictly greater: after a failure at 100000, a call at 120000 is skipped (20000) and
            // one at 131000 starts a query (31000).
            if (now - lastFailure > staleAfter)
            {
                startQuery();
            }
        }
    }

    public static TimeInfo a()
    {

        b ntpTimeSync = c_2.b();
        TimeInfo timeInfo = new TimeInfo();
        // Neither flag is ever cleared, so once either source has synced this stays true.
        timeInfo.IsSynced = ntpTimeSync.ntpSynced || ntpTimeSync.locationSynced;

        long time;
        // The location time wins only when it is newer than the NTP sync. Without an NTP sync,
        // ntpElapsed is -1, so any fix wins.
        if (ntpTimeSync.locationSynced && ntpTimeSync.locationElapsed > ntpTimeSync.ntpElapsed)
        {
            long now = SystemClock.elapsedRealtime();
            // Fix time plus the time since the fix. For example, a fix at 1000000 taken 5000 ms ago
            // gives 1005000. elapsedRealtime ignores wall-clock changes.
            time = ntpTimeSync.locationTime + (now - ntpTimeSync.locationElapsed);

            // Positive when the device clock is ahead, e.g. device 1006000 against estimate
            // 1005000 gives 1000.
            timeInfo.DeviceDriftMillis = System.currentTimeMillis() - time;
            // Equals the time elapsed since the fix was recorded.
            timeInfo.MillisSinceLastSync = time - ntpTimeSync.locationTime;
            timeInfo.TimeSource = TimeSources.GPS;
            // 28800000 ms is 8 hours. With no NTP sync ntpElapsed is -1, so the difference always
            // exceeds this and each call asks for a resync.
            long reSyncAfter = 28800000;
            if (SystemClock.elapsedRealtime() - ntpTimeSync.ntpElapsed > reSyncAfter)
            {
                ntpTimeSync.resync();
            }
        }
        else
        {
            if (ntpTimeSync.ntpSynced)
            {
                long reSyncAfter = 28800000;
                if (SystemClock.elapsedRealtime() - ntpTimeSync.ntpElapsed > reSyncAfter)
                {
                    ntpTimeSync.resync();
                }
                long now = SystemClock.elapsedRealtime();
                time = ntpTimeSync.ntpTime + (now - ntpTimeSync.ntpElapsed);

                timeInfo.DeviceDriftMillis = System.currentTimeMillis() - time;
                timeInfo.MillisSinceLastSync = time - ntpTimeSync.ntpTime;
                timeInfo.TimeSource = TimeSources.NTP;
            }
            else
            {

                // No source has synced: the device clock is used, and DeviceDriftMillis and
                // MillisSinceLastSync are left unset.
                ntpTimeSync.resync();
                time = System.currentTimeMillis();
                timeInfo.TimeSource = TimeSources.Device;
            }
        }

        // The remaining fields are all derived from the chosen time.
        timeInfo.TimestampTableau = b_2.a(time);
        timeInfo.TimestampDateTime = b_2.b(time);
        // The zone offset in hours, e.g. 3600000 ms gives 1.0 and 19800000 ms gives 5.5.
        timeInfo.TimestampOffset = TimeZone.getDefault().getOffset(time) / 1000f / 60 / 60;
        timeInfo.TimestampMillis = time;

        com.startapp.sdk.a.b dateTime = b_2.c(time);
        timeInfo.year = dateTime.a;
        timeInfo.month = dateTime.b;
        timeInfo.day = dateTime.c;
        timeInfo.hour = dateTime.d;
        timeInfo.minute = dateTime.e;
        timeInfo.second = dateTime.f;
        timeInfo.millisecond = dateTime.g;

        return timeInfo;
    }

    /**
     * Same source choice and resync triggers as a(), but returns only the millisecond estimate.
     */
    public static long b()
    {
        b ntpTimeSync = c_2.b();
        if (ntpTimeSync.locationSynced && ntpTimeSync.locationElapsed > ntpTimeSync.ntpElapsed)
        {
            long reSyncAfter = 28800000;
            if (SystemClock.elapsedRealtime() - ntpTimeSync.ntpElapsed > reSyncAfter)
            {
                ntpTimeSync.resync();
            }
            long now = SystemClock.elapsedRealtime();
            return ntpTimeSync.locationTime + (now - ntpTimeSync.locationElapsed);
        }
        else
        {
            if (ntpTimeSync.ntpSynced)
            {
                long reSyncAfter = 28800000;
                if (SystemClock.elapsedRealtime() - ntpTimeSync.ntpElapsed > reSyncAfter)
                {
                    ntpTimeSync.resync();
                }
                long now = SystemClock.elapsedRealtime();
                return ntpTimeSync.ntpTime + (now - ntpTimeSync.ntpElapsed);
            }
            else
            {
                ntpTimeSync.resync();
                return System.currentTimeMillis();
            }
        }
    }

    /**
     * 更新GPS时间
     *
     *
     */
    public final void a(Location location)
    {
        // Each fix replaces the previous one; the fix's own time is paired with the moment it was
        // handed in here.
        locationTime = location.getTime();
        locationElapsed = SystemClock.elapsedRealtime();
        locationSynced = true;
    }

    /**
     * 校对NTP时间
     * 开启新线程
     * 更新网络时间
     */
    final class NtpQuery extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected final Void doInBackground(Void... params)
        {
            // Runs on a background thread; onPreExecute and onPostExecute run around it.
            return query();
        }

        @Override
        protected final void onPreExecute()
        {
            // Set before the query and cleared after it, even on failure, so resync() starts no
            // parallel query.
            querying = true;
        }

        @Override
        protected final void onPostExecute(Void param)
        {
            querying = false;
        }

        private Void query()
        {
            // A failed query, also one that throws, sets lastFailure, so the retry delay applies.
            try
            {
                // The new time is read from sntp.a() only when sntp.a(host) returns true; false
                // counts as a failure.
                if (sntp.a("0.de.pool.ntp.org"))
                {
                    long newTime = sntp.a();
                    long min_date = 1458564533202L;
                    long max_date = 3468524400000L;
                    // Values outside this window are dropped without setting lastFailure.
                    if (newTime > min_date && newTime < max_date)
                    {
                        ntpElapsed = SystemClock.elapsedRealtime();
                        ntpTime = newTime;
                        ntpSynced = true;
                    }
                }
                else
                {
                    lastFailure = SystemClock.elapsedRealtime();
                }
            }
            catch (Exception ex)
            {
                lastFailure = SystemClock.elapsedRealtime();
            }

            return null;
        }
    }
}

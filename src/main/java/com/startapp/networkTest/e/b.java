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
    private static final String a = b.class.getSimpleName();

    /**
     * b: an NTP query is running. c: g holds an NTP time taken at elapsed time f. d: i holds a
     * location time taken at elapsed time h. -1 means not set yet. c and d are set after the values
     * they stand for and are volatile, so a thread that sees them set also sees those values.
     */
    private boolean b = false;
    private volatile boolean c = false;
    private volatile boolean d = false;
    private long f = -1;
    private long g = -1;
    private long h = -1;
    private long i = -1;

    /**
     * Elapsed time of the last failed NTP query. Before any failure it is 0.
     */
    private long e;

    private com.startapp.networkTest.e.a j;

    public b()
    {
        j = new com.startapp.networkTest.e.a();
        if (c_2.d().w())
        {
            d();
        }
    }


    private void d()
    {
        // executeOnExecutor exists from API 11; from then on the given executor is used.
        if (Build.VERSION.SDK_INT < 11)
        {
            new a().execute();
        }
        else
        {
            new a().executeOnExecutor(com.startapp.networkTest.threads.a.a().b());
        }
    }


    /**
     * 校正网络时间
     *
     */
    private void e()
    {
        // No second query while one is running, and at most one retry per 30000 ms after a failed
        // query.
        if (c_2.d().w() && !b)
        {
            long now = SystemClock.elapsedRealtime();
            long staleAfter = 30000;
            if (now - e > staleAfter)
            {
                d();
            }
        }
    }

    public static TimeInfo a()
    {

        b ntpTimeSync = c_2.b();
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.IsSynced = ntpTimeSync.c || ntpTimeSync.d;

        long time;
        // The location time wins only when it is newer than the NTP sync (h > f). Without an NTP
        // sync, f is -1, so any fix wins.
        if (ntpTimeSync.d && ntpTimeSync.h > ntpTimeSync.f)
        {
            long now = SystemClock.elapsedRealtime();
            // Fix time plus the time since the fix. For example, i = 1000000 with the fix 5000 ms
            // ago gives 1005000. elapsedRealtime ignores wall-clock changes.
            time = ntpTimeSync.i + (now - ntpTimeSync.h);

            // Positive when the device clock is ahead.
            timeInfo.DeviceDriftMillis = System.currentTimeMillis() - time;
            timeInfo.MillisSinceLastSync = time - ntpTimeSync.i;
            timeInfo.TimeSource = TimeSources.GPS;
            // 28800000 ms is 8 hours since the NTP sync. The re-query runs in the background, and
            // this call still returns the current estimate.
            long reSyncAfter = 28800000;
            if (SystemClock.elapsedRealtime() - ntpTimeSync.f > reSyncAfter)
            {
                ntpTimeSync.e();
            }
        }
        else
        {
            if (ntpTimeSync.c)
            {
                long reSyncAfter = 28800000;
                if (SystemClock.elapsedRealtime() - ntpTimeSync.f > reSyncAfter)
                {
                    ntpTimeSync.e();
                }
                long now = SystemClock.elapsedRealtime();
                time = ntpTimeSync.g + (now - ntpTimeSync.f);

                timeInfo.DeviceDriftMillis = System.currentTimeMillis() - time;
                timeInfo.MillisSinceLastSync = time - ntpTimeSync.g;
                timeInfo.TimeSource = TimeSources.NTP;
            }
            else
            {

                // With no source yet, this starts a query and falls back to the device clock.
                ntpTimeSync.e();
                time = System.currentTimeMillis();
                timeInfo.TimeSource = TimeSources.Device;
            }
        }

        timeInfo.TimestampTableau = b_2.a(time);
        timeInfo.TimestampDateTime = b_2.b(time);
        // Offset in hours. For example, 19800000 ms gives 5.5.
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
     * Same source choice as a(), but returns only the millis.
     */
    public static long b()
    {
        b ntpTimeSync = c_2.b();
        if (ntpTimeSync.d && ntpTimeSync.h > ntpTimeSync.f)
        {
            long reSyncAfter = 28800000;
            if (SystemClock.elapsedRealtime() - ntpTimeSync.f > reSyncAfter)
            {
                ntpTimeSync.e();
            }
            long now = SystemClock.elapsedRealtime();
            return ntpTimeSync.i + (now - ntpTimeSync.h);
        }
        else
        {
            if (ntpTimeSync.c)
            {
                long reSyncAfter = 28800000;
                if (SystemClock.elapsedRealtime() - ntpTimeSync.f > reSyncAfter)
                {
                    ntpTimeSync.e();
                }
                long now = SystemClock.elapsedRealtime();
                return ntpTimeSync.g + (now - ntpTimeSync.f);
            }
            else
            {
                ntpTimeSync.e();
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
        // The fix time is paired with the elapsed time at the moment it is recorded here.
        i = location.getTime();
        h = SystemClock.elapsedRealtime();
        d = true;
    }

    /**
     * 校对NTP时间
     * 开启新线程
     * 更新网络时间
     */
    final class a extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected final Void doInBackground(Void... params)
        {
            return a();
        }

        @Override
        protected final void onPreExecute()
        {
            // Set before the query and cleared after it, even on failure, so e() starts no
            // parallel query.
            b = true;
        }

        @Override
        protected final void onPostExecute(Void param)
        {
            b = false;
        }

        private Void a()
        {
            // A failed query, also one that throws, sets e, so the retry delay applies.
            try
            {
                if (j.a("0.de.pool.ntp.org"))
                {
                    long newTime = j.a();
                    long min_date = 1458564533202L;
                    long max_date = 3468524400000L;
                    // Values outside this window are dropped without setting e.
                    if (newTime > min_date && newTime < max_date)
                    {
                        f = SystemClock.elapsedRealtime();
                        g = newTime;
                        c = true;
                    }
                }
                else
                {
                    e = SystemClock.elapsedRealtime();
                }
            }
            catch (Exception ex)
            {
                e = SystemClock.elapsedRealtime();
            }

            return null;
        }
    }
}

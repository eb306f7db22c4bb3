/*
 * Checks the TimeInfo returned by b.a() before and after a location fix is handed to c_2.b(). The
 * first read comes from the device clock; later reads come from the fix time plus elapsed time,
 * with calendar fields and zone offset to match.
 */
package com.startapp.networkTest.e;

import static org.junit.Assert.*;

import android.location.Location;

import com.startapp.networkTest.c_2;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class bTest {

    @Test
    public void answersDeviceClockThenFixTimePlusTimeSince() throws Exception {
        // Sets the static field sync to null by reflection so the first read starts without a
        // value left by another test.
        Field sync = c_2.class.getDeclaredField("sync");
        sync.setAccessible(true);
        sync.set(null, null);
        long before = System.currentTimeMillis();
        TimeInfo t = b.a();
        assertEquals(TimeSources.Device, t.TimeSource);
        assertFalse(t.IsSynced);
        assertTrue(t.TimestampMillis >= before && t.TimestampMillis <= System.currentTimeMillis());

        Location fix = new Location("gps");
        fix.setTime(1_700_000_000_000L);
        c_2.b().a(fix);
        // Robolectric's clock moves 5123 ms, so the expected time is 1_700_000_000_000 + 5123 =
        // 1_700_000_005_123.
        ShadowSystemClock.advanceBy(Duration.ofMillis(5123));
        t = b.a();
        long time = 1_700_000_005_123L;
        assertEquals(TimeSources.GPS, t.TimeSource);
        assertTrue(t.IsSynced);
        assertEquals(time, t.TimestampMillis);
        assertEquals(time, b.b());
        assertEquals(5123, t.MillisSinceLastSync);
        // Drift should equal device time minus synced time, within a 1000 ms tolerance.
        assertEquals(System.currentTimeMillis() - time, t.DeviceDriftMillis, 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // The second is 25 because 1_700_000_005 s leaves 25 after division by 60, and the
        // millisecond is 123; zone offsets of whole minutes leave both unchanged.
        assertArrayEquals(new int[] {cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 25, 123},
                new int[] {t.year, t.month, t.day, t.hour, t.minute, t.second, t.millisecond});
        // TimestampOffset is in hours, so multiplying by 3600000 gives the zone plus daylight
        // offset in milliseconds.
        assertEquals(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET), t.TimestampOffset * 3600000, 0);
    }
}

/*
 * Stand-in for the ad SDK's timestamp formats: a() as Tableau reads it, b() as ISO 8601 with the
 * zone offset, c() as date fields, all in the default time zone.
 */
package com.iab.omid.library.startapp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class b_2 {
    public static String a(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static String b(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(time));
    }

    public static com.startapp.sdk.a.b c(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        com.startapp.sdk.a.b fields = new com.startapp.sdk.a.b();
        fields.a = cal.get(Calendar.YEAR);
        fields.b = cal.get(Calendar.MONTH) + 1;
        fields.c = cal.get(Calendar.DAY_OF_MONTH);
        fields.d = cal.get(Calendar.HOUR_OF_DAY);
        fields.e = cal.get(Calendar.MINUTE);
        fields.f = cal.get(Calendar.SECOND);
        fields.g = cal.get(Calendar.MILLISECOND);
        return fields;
    }
}

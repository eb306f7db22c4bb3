/*
 * Stand-in for the ad SDK's date fields: a is the year, b the month (1-12), c the day, d the hour,
 * e the minute, f the second and g the millisecond.
 */
package com.startapp.sdk.a;

public class b {
    public int a, b, c, d, e, f, g;
}

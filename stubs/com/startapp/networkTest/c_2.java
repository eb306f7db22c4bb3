/*
 * Stand-in for the ad SDK's network test registry: b() is the one network time sync, and d() its
 * settings. w() says whether NTP queries run at all; they are off unless the system property
 * startapp.ntp is true, so no run or test reaches out by itself.
 */
package com.startapp.networkTest;

import com.startapp.networkTest.e.b;

public class c_2 {
    private static final c_2 SETTINGS = new c_2();
    private static b sync;

    public static synchronized b b() {
        if (sync == null) {
            sync = new b();
        }
        return sync;
    }

    public static c_2 d() {
        return SETTINGS;
    }

    public boolean w() {
        return Boolean.getBoolean("startapp.ntp");
    }
}

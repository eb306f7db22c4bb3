/*
 * Stand-in for the ad SDK's registry of open ad sessions: b() lists them.
 */
package com.iab.omid.library.startapp.b;

import java.util.ArrayList;
import java.util.List;

public class a {
    private static final a INSTANCE = new a();
    private final List<com.iab.omid.library.startapp.adsession.b> sessions = new ArrayList<>();

    public static a a() {
        return INSTANCE;
    }

    public List<com.iab.omid.library.startapp.adsession.b> b() {
        return sessions;
    }
}

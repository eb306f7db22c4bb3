/*
 * Stand-in for an ad session: an ad service is not rebuilt here. e() is the session's event
 * publisher, and a(boolean) tells it whether the ad can be seen; this one shows no ad.
 */
package com.iab.omid.library.startapp.adsession;

public class b {
    public b e() {
        return this;
    }

    public void a(boolean visible) {
    }
}

/*
 * Stand-in for the StartApp ad SDK's entry point: an ad service is not rebuilt here. Both calls
 * accept their arguments and show no ads, so the activities that call them run.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }

    public static void setUserConsent(Context context, String type, long time, boolean accepted) {
    }
}

package no.ob.common.util;

import android.content.Context;
import android.os.StrictMode;
import android.provider.Settings;

public class ObUtils {

    /**
     * Lets network calls run on the UI thread.
     */
    public static void allowNetworkOnUi() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    /**
     * The identity of this device, its Android id.
     */
    public static String getIdentity(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

/*
 * Stand-in for the ad SDK's view visibility check: a view counts as visible when it is shown and
 * at least the given percent of its area is on screen.
 */
package com.startapp.sdk.adsbase.j;

import android.graphics.Rect;
import android.view.View;

public final class a {
    public static boolean a(View view, int percent) {
        Rect visible = new Rect();
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(visible)) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        return area > 0 && (long) visible.width() * visible.height() * 100 >= area * percent;
    }
}

/*
 * Converts dp and sp to pixels with the system display metrics, so no Context is needed.
 */
package com.renvinix.znlib.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp / sp to pixel conversion with the display metrics of the device.
 */
public class DisplayUtil {

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives
        // 5.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}

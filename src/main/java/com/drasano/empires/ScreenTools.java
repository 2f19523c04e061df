/*
 * Converts dp to whole pixels, rounding to the nearest; for example, 10 dp at density 1.5 gives
 * 15.
 */
package com.drasano.empires;

import android.content.Context;

public class ScreenTools {
    public static int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}

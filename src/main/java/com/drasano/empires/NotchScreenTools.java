package com.drasano.empires;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class NotchScreenTools {
    /**
     * True when the display or, on API 28, the window's insets report a display cutout. Cutouts are
     * reported from API 28 (P) on.
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.getWindowManager().getDefaultDisplay().getCutout() != null;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }
}

/*
 * Wraps platform insets; null is not rejected here, unlike AndroidX.
 */
package androidx.core.view;

import android.view.WindowInsets;

/** Stand-in for AndroidX core's WindowInsetsCompat: wraps the platform WindowInsets. */
public class WindowInsetsCompat {
    private final WindowInsets insets;

    private WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets) {
        return new WindowInsetsCompat(insets);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    public int getSystemWindowInsetBottom() {
        return insets.getSystemWindowInsetBottom();
    }
}

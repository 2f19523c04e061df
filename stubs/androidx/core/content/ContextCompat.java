package androidx.core.content;

import android.content.Context;
import android.os.Build;

/** Stand-in for AndroidX core's ContextCompat, over the platform API. */
public class ContextCompat {
    public static int getColor(Context context, int id) {
        return Build.VERSION.SDK_INT >= 23 ? context.getColor(id) : context.getResources().getColor(id);
    }
}

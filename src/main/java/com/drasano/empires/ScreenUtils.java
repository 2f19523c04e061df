/*
 * Reads screen heights and the navigation bar height, and offers two ways to tell a listener when
 * the bottom navigation bar appears or disappears. One way compares the bottom system window inset
 * with the bar's configured height. The other compares the root view's laid-out height with the
 * full display height. The height getters read the display through the shared Consts.activity,
 * which must be set before they are called.
 */
package com.drasano.empires;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 *  底部虚拟按键
 * **/
public class ScreenUtils {
    /**
     * Callbacks for navigation bar changes; through onNavigationBarChanged the same method can
     * fire again on each inset pass, while setNavigationListener fires only when the root height
     * changes.
     */
    public interface NavigationListener {
        void show();//显示了虚拟键盘
        void hide();//隐藏了虚拟键盘
    }

    /**
     * 获取亮屏高度
     **/
    public static int getHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) Consts.activity.getSystemService(Context.WINDOW_SERVICE);
        // getMetrics reports the area left for the app, which can be smaller than getRealHeight's
        // value when system bars take space.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取屏幕实际高度
     **/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static int getRealHeight() {
        WindowManager windowManager = (WindowManager) Consts.activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the whole panel including system bars; below API 17 the fallback
        // makes this equal to getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        return metrics.heightPixels;
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        //获取NavigationBar的高度
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen","android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.d("debug", "navigationBarHeight=" + height);
        return height;
    }

    /**
     * 注册虚拟键盘显示效果
     **/
    public static void onNavigationBarChanged(final Activity activity, final ScreenUtils.NavigationListener navigationListener) {
        // Read once at registration and compared on every later inset pass.
        final int height = getNavigationBarHeight(activity);
        // Below API 20 nothing is registered and the listener is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    boolean show = false;//是否显示
                    int bottom = 0;
                    if (null != insets) {
                        bottom = insets.getSystemWindowInsetBottom();
                        // Only an exact match counts as shown: with height 126, an inset of 126
                        // means show and 0 means hide.
                        show = bottom == height;
                    }
                    // A bottom inset larger than the bar, say 800 against 126, calls neither
                    // method.
                    if (null != navigationListener && bottom <= height) {
                        Log.d("debug", "导航栏是否显示：" + show);
                        if (show) {
                            navigationListener.show();
                        } else {
                            navigationListener.hide();
                        }
                    }
                    // Passes the insets on to the default handling so the decor view still applies
                    // them.
                    return null != insets ? ViewCompat.onApplyWindowInsets(v, insets) : null;
                }
            });
        }
    }
    // 根布局高度变化时，根据是否等于屏幕实际高度判断虚拟键盘隐藏或显示
    public static void setNavigationListener(final View rootView,final NavigationListener navigationListener){
        if(rootView==null||navigationListener==null){
            return;
        }
        ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Kept per listener and starts at 0, so the first layout with a non-zero height always
            // reports a state.
            int rootViewHeight;
            @Override
            public void onGlobalLayout() {
                int oldRootViewHeight = rootViewHeight;
                rootViewHeight = rootView.getHeight();
                Log.v("77777777", "onGlobalLayout: " + oldRootViewHeight + " " + rootViewHeight);
                if(oldRootViewHeight!=rootViewHeight){
                    int screenHeight = ScreenUtils.getRealHeight();
                    // Equal to the real height means hide; any other height means show, e.g. root
                    // 2214 against real 2340.
                    if(rootViewHeight==screenHeight){
                        if(navigationListener!=null){
                            navigationListener.hide();
                        }
                    }else {
                        if(navigationListener!=null){
                            navigationListener.show();
                        }
                    }

                }
            }
        });
    }
}

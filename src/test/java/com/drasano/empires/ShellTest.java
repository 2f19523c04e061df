/*
 * Tests the app's shell one behaviour at a time through GameTestBase's helpers: launch() brings
 * the activity up, game(name, payload) plays a call from the game, and answer, answerAfter and
 * count read the messages sent back. The behaviours are the splash's visibility, the start
 * signal's replies, device info, the clipboard, image picking, web links, system bars, exit, and
 * pause and resume reaching the player and the SDK log. Consts holds static fields that later
 * tests also read, so launchStopsWhenThePlayerCannotInitialize puts back the one it changes.
 */
package com.drasano.empires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.net.Uri;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import stublog.StubLog;

public class ShellTest extends GameTestBase {

    @Test
    public void launchShowsSplashOverThePlayer() {
        launch();
        // The preload path is set at launch and handed unchanged to the player's config.
        assertTrue(Consts.preloadPath.endsWith("/egret/1001game/"));
        assertEquals(Consts.preloadPath, activity.onGetNativeAndroid().config.preloadPath);
        assertEquals(View.VISIBLE, activity.splashView.getVisibility());
        assertEquals(activity.onGetNativeAndroid().getRootFrameLayout(), activity.splashView.getParent());
    }

    @Test
    public void launchStopsWithoutGlEs2OrAGame() {
        // An empty ConfigurationInfo reports a GL ES version of 0, so the OpenGL ES 2.0 check
        // fails before any splash or game interface is set up.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(new ConfigurationInfo());
        launch();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.splashView);
        // false here means no interface answers c2n_pkgname.
        assertFalse(activity.onGetNativeAndroid().callFromGame("c2n_pkgname", ""));
    }

    @Test
    public void launchStopsWhenThePlayerCannotInitialize() {
        String gameUrl = Consts.gameUrl;
        // An empty game URL makes the player's initialization fail; the old value goes back in
        // finally because the field is static.
        Consts.gameUrl = "";
        try {
            launch();
        } finally {
            Consts.gameUrl = gameUrl;
        }
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.splashView);
    }

    @Test
    public void splashFollowsTheGame() {
        launch();
        // Kept locally because activity.splashView becomes null once the splash is removed, and
        // the removed view itself is still checked.
        SplashView splash = activity.splashView;
        game("C2N_qiDongYe", "{\"type\":1}");
        assertEquals(View.GONE, splash.getVisibility());
        game("C2N_qiDongYe", "{\"type\":2}");
        assertEquals(View.VISIBLE, splash.getVisibility());
        game("c2n_closeDialog", "");
        assertEquals(View.GONE, splash.getVisibility());
        game("c2n_reloadgame", "");
        assertEquals(View.VISIBLE, splash.getVisibility());
        // A payload that is not JSON is ignored and leaves the splash as it was.
        game("C2N_qiDongYe", "not json");
        assertEquals(View.VISIBLE, splash.getVisibility());
        // type 0 removes the splash for good: it leaves its parent, and a later type 2 shows
        // nothing.
        game("C2N_qiDongYe", "{\"type\":0}");
        assertNull(activity.splashView);
        assertNull(splash.getParent());
        game("C2N_qiDongYe", "{\"type\":2}");
        assertNull(activity.splashView);
    }

    @Test
    public void startSignalAnswersAndArmsTheBackKey() {
        launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Before the start signal the back key is still consumed, but nothing reaches the game.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(0, count("n2c_exiGameTip"));

        // c2n_pkgname is the start signal: it answers the package name, the notch state and the
        // device uuid, and arms the back key.
        game("c2n_pkgname", "");
        assertEquals("com.drasano.empires", answer("n2c_pkgname"));
        assertEquals("no", answer("n2c_onNotchScreen"));
        // The expected uuid is the MD5 name-based (version 3) UUID of that string's bytes.
        assertEquals(UUID.nameUUIDFromBytes("5f0c2a9be14d7a63".getBytes()).toString(), answer("n2c_onDeviceUuid"));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // Once armed, back sends n2c_exiGameTip with an empty payload.
        assertEquals("", answer("n2c_exiGameTip"));

        int height = ScreenUtils.getNavigationBarHeight(activity);
        // A bottom system inset equal to the navigation bar height makes the app report the bar as
        // shown.
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 0, 0, height)).build());
        assertEquals("show", answer("n2c_onShowNavigationBar"));
    }

    @Test
    public void deviceUuidFallsBackToTelephonyAndNeedsAnAndroidId() {
        launch();
        // With this ANDROID_ID the start signal answers an empty uuid.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        game("c2n_pkgname", "");
        assertEquals("", answer("n2c_onDeviceUuid"));
        // With no ANDROID_ID at all, the start signal throws; the test expects a RuntimeException
        // whose cause is a NullPointerException.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        try {
            game("c2n_pkgname", "");
            fail("no uuid without an ANDROID_ID");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof NullPointerException);
        }
    }

    @Test
    public void notchScreenAnswersYes() {
        launch();
        shadowOf(activity.getWindowManager().getDefaultDisplay())
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 88, 0, 0), null, null, null, null));
        game("c2n_pkgname", "");
        assertEquals("yes", answer("n2c_onNotchScreen"));
    }

    @Test
    public void infoCalls() {
        launch();
        game("c2n_version", "");
        assertEquals("35", answer("n2c_version"));
        game("c2n_channelName", "");
        assertEquals("6wAndroid", answer("n2c_channelName"));
        game("c2n_pkgVersion", "");
        assertEquals("versionName=1.0.0&versionCode=1", answer("n2c_pkgVersion"));
        game("c2n_checknet", "");
        assertEquals("hasNet", answer("n2c_checknet"));
        game("listenconfigaddr", "http://h");
        game("c2n_url", "");
        assertEquals("http://h", answer("n2c_url"));
        assertEquals("http://h/", Consts.zipUrl);
    }

    @Test
    public void copyPutsTextOnTheClipboard() {
        launch();
        game("c2n_copy", "hello");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pickedImagesAnswerWithTheirState() throws Exception {
        launch();
        // Without chooseType no picker is started.
        game("c2n_chooseImgBase64", "{}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // chooseType becomes the picker's request code.
        game("c2n_chooseImgBase64", "{\"chooseType\":10000}");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        assertEquals(10000, picker.requestCode);

        // Each pick adds one n2c_chooseImgBase64 answer, so the index given to answerAfter grows
        // by one per pick: a 20x10 image answers state 6 with its base64, a 2048x10 image answers
        // state 3, and a missing file and a cancel both answer state 0.
        pick(picker.intent, image(20, 10));
        String picked = answer("n2c_chooseImgBase64");
        assertTrue(picked, picked.startsWith("imageState=6&base64Str=/9j/"));
        pick(picker.intent, image(2048, 10));
        assertEquals("imageState=3", answerAfter("n2c_chooseImgBase64", 1));
        pick(picker.intent, Uri.fromFile(new File(activity.getCacheDir(), "gone.png")));
        assertEquals("imageState=0", answerAfter("n2c_chooseImgBase64", 2));
        // Result code 0 is Activity.RESULT_CANCELED, sent with no data intent.
        shadowOf(activity).receiveResult(picker.intent, 0, null);
        assertEquals("imageState=0", answerAfter("n2c_chooseImgBase64", 3));
    }

    /**
     * -1 is Activity.RESULT_OK; receiveResult pairs the intent with the request the activity
     * started, so the result arrives under request code 10000.
     */
    private void pick(Intent picker, Uri uri) {
        shadowOf(activity).receiveResult(picker, -1, new Intent().setData(uri));
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a PNG into the cache directory, named
     * by its size, and returns a file Uri to it.
     */
    private Uri image(int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void loginImagePositionIsKeptOnceSet() {
        launch();
        // Before any position is set, asking for it sends no answer.
        game("c2n_getloginImgPosX", "");
        assertEquals(0, count("n2c_loginImgPosX"));
        game("c2n_loginImgPosX", "12");
        assertEquals("12", answer("n2c_loginImgPosX"));
        // The stored value is answered back as the second n2c_loginImgPosX message.
        game("c2n_getloginImgPosX", "");
        assertEquals("12", answerAfter("n2c_loginImgPosX", 1));
    }

    @Test
    public void exitStateAndExitGame() {
        launch();
        game("n2c_exiGameState", "3");
        assertEquals(3, Consts.exitGameState);
        // System.exit is intercepted: checkExit throws instead of letting the test JVM end, and
        // the empty checkPermission allows everything else, including putting the previous manager
        // back in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            game("c2n_exitGame", "");
            fail("the process was not ended");
        } catch (SecurityException e) {
            // The app asked to exit with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // Although System.exit threw, the player still reports exited and the activity is
        // finishing.
        assertTrue(activity.onGetNativeAndroid().isExited());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webPagesOpenInViewActivities() {
        launch();
        // c2n_jumpUrl takes a JSON object with urlStr, while c2n_openBrowser takes the bare URL;
        // both start an ACTION_VIEW activity for it.
        game("c2n_jumpUrl", "{\"urlStr\":\"https://x.example/a\"}");
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("https://x.example/a"), tab.getData());
        game("c2n_openBrowser", "https://x.example/b");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://x.example/b"), browser.getData());
    }

    @Test
    public void systemBarsHideAgainOnRequestAndFocus() {
        launch();
        View decor = activity.getWindow().getDecorView();
        // The flags are cleared first, so each assertion shows the app setting them again.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        game("c2n_onHideNavigationBar", "");
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        activity.onWindowFocusChanged(true);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue(ScreenUtils.getRealHeight() >= ScreenUtils.getHeight());
    }

    @Test
    public void navigationListenerComparesTheRootWithTheScreen() {
        launch();
        View root = new View(activity);
        List<String> events = new ArrayList<String>();
        ScreenUtils.setNavigationListener(root, new ScreenUtils.NavigationListener() {
            public void show() {
                events.add("show");
            }

            public void hide() {
                events.add("hide");
            }
        });
        // A root as tall as the real screen reports hide. The second identical layout adds no
        // event, so only changes are reported, and a root 50 pixels shorter reports show.
        root.layout(0, 0, 100, ScreenUtils.getRealHeight());
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        root.layout(0, 0, 100, ScreenUtils.getRealHeight() - 50);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(List.of("hide", "show"), events);
    }

    @Test
    public void pauseAndResumeReachThePlayerAndTheSdk() {
        launch();
        // The server receives a first heartbeat only after getSdkLoginInfo has been answered.
        game("getSdkLoginInfo", "");
        answer("loginSdkInfoAc");
        waitFor(() -> server.logs("heartbeat").size() == 1);
        controller.pause();
        assertTrue(activity.onGetNativeAndroid().isPaused());
        assertTrue(StubLog.all().contains("Adjust: onPause"));
        controller.resume();
        assertFalse(activity.onGetNativeAndroid().isPaused());
        // Two onResume entries: one from the launch and one from this resume.
        assertEquals(2, Collections.frequency(StubLog.all(), "Adjust: onResume"));
        // Resuming sends another heartbeat.
        waitFor(() -> server.logs("heartbeat").size() == 2);
    }
}

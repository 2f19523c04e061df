package com.drasano.empires;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.drasano.swsdkapi.CallLoginAPI;
import com.drasano.swsdkapi.CallRestAPI;
import com.drasano.swsdkapi.SwsdkAPI;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stublog.StubLog;
import stubserver.PublisherServer;

/**
 * Plays the device and the game for the tests and the start: a phone's ANDROID_ID and GL ES 2, the
 * publisher server stand-in with the SDK pointed at it, and the game's side of the Egret player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
    protected PublisherServer server;
    protected File serverFiles;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void playDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f0c2a9be14d7a63");
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        Consts.preloadPath = Environment.getExternalStorageDirectory().getPath() + "/egret/";
        EgretNativeAndroid.listener = (name, message) -> onAnswer(name + " " + message);
        String files = System.getProperty("empires.files");
        serverFiles = files != null ? new File(files) : Files.createTempDirectory("files").toFile();
        server = new PublisherServer(serverFiles);
        server.start();
        CallLoginAPI.LOGIN_API_ENDPOINT = server.url() + "/account";
        CallRestAPI.LOG_API_ENDPOINT = server.url() + "/log";
    }

    /** Static state outlives a Robolectric test, so the next test's app starts from scratch. */
    @After
    public void resetProcess() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        StubLog.clear();
        Consts.URL = "";
        Consts.zipUrl = "";
        Consts.isGameInitJS = false;
        Consts.exitGameState = 0;
        Consts.downLimit = 0;
        Consts.downType = 0;
        clearStatic("com.drasano.swsdkapi.SwsdkAPI", "s_instance");
        clearStatic("com.drasano.swsdkapi.SWIAPHelper", "sharedInstance");
        clearStatic("com.drasano.swsdk.iap.SWGooglePlayIAPHelper", "sharedInstance");
    }

    private static void clearStatic(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected void onAnswer(String line) {
        answers.add(line);
    }

    /** Launches the app; once the player is up, waits for the SDK start to finish. */
    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (activity.splashView != null) {
            waitFor(() -> {
                try {
                    Field completed = SwsdkAPI.class.getDeclaredField("isSDKInitCompleted");
                    completed.setAccessible(true);
                    return completed.getBoolean(SwsdkAPI.getInstance());
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            });
        }
        return activity;
    }

    /** The game calling one of the app's interfaces. */
    protected void game(String name, String payload) {
        if (!activity.onGetNativeAndroid().callFromGame(name, payload)) {
            fail("no interface " + name);
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background work gets up to 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a message to the game under name and returns the latest payload. */
    protected String answer(String name) {
        waitFor(() -> count(name) > 0);
        List<String> sent = payloads(name);
        return sent.get(sent.size() - 1);
    }

    /** Waits for a message under name beyond the first seen ones and returns it. */
    protected String answerAfter(String name, int seen) {
        waitFor(() -> count(name) > seen);
        return payloads(name).get(seen);
    }

    protected int count(String name) {
        return payloads(name).size();
    }

    protected List<String> payloads(String name) {
        List<String> result = new ArrayList<String>();
        synchronized (answers) {
            for (String line : answers) {
                if (line.startsWith(name + " ")) {
                    result.add(line.substring(name.length() + 1));
                }
            }
        }
        return result;
    }
}

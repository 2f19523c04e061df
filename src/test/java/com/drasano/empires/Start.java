/*
 * Runs the app by hand: main runs the single run test through JUnitCore, and run reads commands
 * until end of input or !quit. After each command, settle calls idle() until answers and log
 * entries stop arriving, then prints what changed since the last look. The fields keep the last
 * reported counts and values so nothing prints twice. onAnswer echoes each answer as it arrives,
 * checking dialogs first when it runs on the main thread.
 */
package com.drasano.empires;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.drasano.swsdkapi.module.FirebaseFcmHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import stublog.StubLog;

/**
 * The app's start: MainActivity under Robolectric with the publisher server stand-in, driven from
 * standard input. "<interface> <payload>" is a call from the game; "!" lines play the host:
 * !back, !focus, !pause, !resume, !pick [image file], !push <title>|<body>, !token <token>, !log,
 * !quit. Every message to the game prints as "<- name payload"; what the app shows through the
 * system, the splash's changes and the download dialog's opening and closing print after each line.
 */
public class Start extends GameTestBase {
    /**
     * Number of toasts already reported; settle compares ShadowToast's running count against it.
     */
    private int toasts;
    /**
     * Number of notifications already printed, used as the start index into NotificationManager's
     * list.
     */
    private int notifications;
    /**
     * Last clipboard text seen, so unchanged text does not print again.
     */
    private String clip;
    /**
     * Index of the first StubLog entry that !log has not printed yet.
     */
    private int logged;
    /**
     * Last printed splash state; it stays null until the first settle, so that first state always
     * prints.
     */
    private String splash;
    /**
     * How many of ShadowDialog's shown dialogs have been moved into openDialogs.
     */
    private int dialogs;
    /**
     * Dialogs printed as shown but not yet as closed; while any is open, settle keeps waiting.
     */
    private final List<Dialog> openDialogs = new ArrayList<Dialog>();

    public static void main(String[] args) {
        // Pre-instrumented jars are turned off unless the caller already set the property.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when the test passed; each failure prints its stack trace first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Override
    protected void onAnswer(String line) {
        super.onAnswer(line);
        // Dialogs are only read on the main looper; answers sent from other threads print without
        // that check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showDialogs();
        }
        System.out.println("<- " + line);
    }

    @Test
    public void run() throws Exception {
        System.out.println("server " + server.url() + " (files from " + serverFiles + ")");
        launch();
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // Splits at the first space: "c2n_copy a b" gives name c2n_copy and payload "a b";
            // with no space the payload is empty.
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String payload = space < 0 ? "" : line.substring(space + 1);
            if (name.equals("!quit")) {
                break;
            } else if (name.startsWith("!")) {
                host(name, payload);
            } else if (!activity.onGetNativeAndroid().callFromGame(name, payload)) {
                System.out.println("no interface " + name);
            }
            // settle runs after every command, so its output follows the line that caused it.
            settle();
        }
    }

    private void host(String command, String arg) throws Exception {
        switch (command) {
            case "!back":
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                break;
            case "!focus":
                activity.onWindowFocusChanged(true);
                break;
            case "!pause":
                controller.pause();
                break;
            case "!resume":
                controller.resume();
                break;
            case "!pick":
                Intent picked = arg.isEmpty() ? null : new Intent().setData(Uri.fromFile(new File(arg)));
                shadowOf(activity).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), -1, picked);
                break;
            case "!push":
                // Limit 2 keeps later bars in the body: "Hi|a|b" gives title Hi and body a|b;
                // without a bar the body is null.
                String[] parts = arg.split("\\|", 2);
                fcm().onMessageReceived(new RemoteMessage(parts[0], parts.length > 1 ? parts[1] : null, null));
                break;
            case "!token":
                fcm().onNewToken(arg);
                break;
            case "!log":
                List<String> entries = StubLog.all();
                // Prints only the entries added since the last !log.
                for (int i = logged; i < entries.size(); i++) {
                    System.out.println("log " + entries.get(i));
                }
                logged = entries.size();
                break;
            default:
                System.out.println("unknown host command " + command);
        }
    }

    private static FirebaseFcmHelper fcm() {
        // A new service instance is built and created on each call.
        return Robolectric.buildService(FirebaseFcmHelper.class).create().get();
    }

    /** Runs the app until it has been quiet for a while, then prints what it showed. */
    private void settle() throws InterruptedException {
        // Waits at most 15 seconds in all, and stops earlier once 800 ms pass with no change.
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        // -1 makes the first pass count as a change, since the sum below is never negative.
        int seen = -1;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 800) {
            idle();
            showDialogs();
            // Progress is measured as the number of answers plus log entries; an open dialog also
            // keeps the wait going.
            int now = answers.size() + StubLog.all().size();
            if (now != seen || !openDialogs.isEmpty()) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        String state = activity.splashView == null ? "removed"
                : activity.splashView.getVisibility() == View.VISIBLE ? "shown" : "hidden";
        if (!state.equals(splash)) {
            System.out.println("splash " + state);
        }
        splash = state;
        Application app = RuntimeEnvironment.getApplication();
        // Only the latest toast's text prints, even if several were shown since the last settle.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        // getNextStartedActivity removes each intent it returns, so each started activity prints
        // once.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("activity " + started.getAction() + " " + started.getData() + " " + started.getType());
        }
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (int i = notifications; i < shown.size(); i++) {
            Notification n = shown.get(i);
            System.out.println("notification " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        notifications = shown.size();
        ClipData primary = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Only the first clip item is read.
        String text = primary == null ? null : String.valueOf(primary.getItemAt(0).getText());
        if (text != null && !text.equals(clip)) {
            System.out.println("clipboard " + text);
        }
        clip = text;
    }

    /** Prints the download dialogs opened since the last look, and each open one once it closes. */
    private void showDialogs() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // dialogs is the index of the first shown dialog not yet recorded.
        for (; dialogs < shown.size(); dialogs++) {
            openDialogs.add(shown.get(dialogs));
            System.out.println("dialog shown");
        }
        for (Iterator<Dialog> it = openDialogs.iterator(); it.hasNext(); ) {
            Dialog dialog = it.next();
            if (!dialog.isShowing()) {
                ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progressBar);
                // Integer percentage, multiplied before dividing: progress 37 of max 50 prints
                // 74%.
                System.out.println("dialog closed " + bar.getProgress() * 100 / bar.getMax() + "%");
                it.remove();
            }
        }
    }
}

/*
 * Drives the SDK the way the game does, through GameTestBase's game calls and their answers, and
 * checks what reaches the stub publisher server and the tracker stubs that record to StubLog.
 * Receivers registered by observe collect SDK notifications into the shared posted list. Sends
 * happen after the game call returns, so tests wait on that list or on the server logs rather than
 * asserting at once. relaunch tears the activity down, drops the SDK singleton and starts again,
 * and can first delete the app's files to act as a reinstall.
 */
package com.drasano.swsdkapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.drasano.empires.GameTestBase;
import com.drasano.swsdkapi.SwNotificationCenter.NotificationType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stublog.StubLog;
import stubserver.PublisherServer;

/** SDK start, login, accounts and event logs, as the game drives them. */
public class SdkJobsTest extends GameTestBase {
    /**
     * Synchronized because receivers add to it while waitFor conditions read it; relaunch clears
     * it so a new launch's notifications are not mixed with the last one's.
     */
    private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
    private final Application app = RuntimeEnvironment.getApplication();

    /** Records the SDK notifications of these types as "Type" or "Type code=...". */
    private void observe(NotificationType... types) {
        for (NotificationType type : types) {
            // Each call registers a fresh receiver, so observing a type twice records each of its
            // notifications twice, which would upset the frequency count in
            // eventLogsReachServerAndTrackers.
            SwNotificationCenter.addObserver(app, type, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String code = intent.getStringExtra("code");
                    // Example: a LogFtueFail intent with code extra "2" is stored as "LogFtueFail
                    // code=2", and one without a code as just "LogFtueFail".
                    posted.add(type.name() + (code == null ? "" : " code=" + code));
                }
            });
        }
    }

    /**
     * Reaches SwsdkAPI's private fields by reflection; the tests use it to clear s_instance and to
     * flip the config held in util.
     */
    private static Field sdkField(String name) throws Exception {
        Field field = SwsdkAPI.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Launches and waits for this launch's SdkInitSuccess (launch itself waits for the SDK start). */
    private void launched() {
        // The observer is registered before launch so the SdkInitSuccess broadcast cannot be sent
        // before anyone listens.
        observe(NotificationType.SdkInitSuccess);
        launch();
        waitFor(() -> posted.contains("SdkInitSuccess"));
    }

    /** The login answer's key=value pairs. */
    private static Map<String, String> fields(String payload) {
        Map<String, String> map = new HashMap<String, String>();
        // Splits on "&" and then only on the first "=", so "token=a=b" maps token to "a=b". A pair
        // with no "=" throws, and a repeated key keeps its last value.
        for (String pair : payload.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], kv[1]);
        }
        return map;
    }

    private Map<String, String> loggedIn() throws Exception {
        launched();
        // Asks for the login info and parses the game's loginSdkInfoAc answer, so callers get
        // errorCode, trackid and the rest as a map.
        game("getSdkLoginInfo", "");
        return fields(answer("loginSdkInfoAc"));
    }

    /** The next launch of the app; a fresh install first loses the app's files. */
    private void relaunch(boolean freshInstall) throws Exception {
        controller.pause().stop().destroy();
        if (freshInstall) {
            for (File file : app.getFilesDir().listFiles()) {
                file.delete();
            }
        }
        // With the singleton cleared, sdk_init builds a new instance as a new process would,
        // instead of reusing the one holding this session.
        sdkField("s_instance").set(null, null);
        // Cleared before launched waits, so the old launch's "SdkInitSuccess" cannot satisfy the
        // wait for this one.
        posted.clear();
        SwsdkAPI.sdk_init(app);
        launched();
    }

    private static boolean logged(String line) {
        // Needs an exact match of a whole recorded line; a prefix or substring does not count.
        return StubLog.all().contains(line);
    }

    @Test
    public void launchInitialisesSdkAndHelpers() throws Exception {
        launched();
        assertTrue(logged("FCM: subscribe drasano_topic topics=[drasano_topic]"));
        assertTrue(logged("AppsFlyer: start devKey=placeholder-appsflyer-dev-key collectIMEI=false"
                + " collectAndroidID=false debugLog=false"));
        assertTrue(logged("Adjust: onCreate token=placeholder-adjust-token environment=production logLevel=INFO"));
        // Matched by prefix, so whatever the stub records after appId is not checked.
        assertTrue(StubLog.all().stream().anyMatch(l -> l.startsWith("Helpshift: install apiKey=placeholder-helpshift-key"
                + " domain=placeholder.helpshift.example appId=placeholder_platform_android")));
    }

    @Test
    public void loginInitStartsSessionLogsAndToken() throws Exception {
        Map<String, String> login = loggedIn();
        assertEquals("1", login.get("errorCode"));
        String track = login.get("trackid");
        // The access and heartbeat logs arrive asynchronously after login, so the test waits for
        // exactly one of each before reading them.
        waitFor(() -> server.logs("access").size() == 1 && server.logs("heartbeat").size() == 1);
        Map<String, String> access = server.logs("access").get(0);
        assertEquals("empires-android", access.get("appid"));
        assertEquals(track, access.get("trackid"));
        // The heartbeat log's int field carries the interval the SDK reports, here "120".
        assertEquals("120", server.logs("heartbeat").get(0).get("int"));
        assertTrue(logged("AppsFlyer: logEvent sw_activate_app {}"));
        assertTrue(logged("FirebaseAnalytics: logEvent sw_activate_app {}"));
        assertTrue(logged("FirebaseAnalytics: logEvent login {}"));
        // the token is saved and sent by the next launch's init, which continues the session
        assertTrue(StubLog.all().stream().anyMatch(l -> l.startsWith("AccountServer: init {genid=")
                && !l.contains("adid=null")));
        // Without deleting files, the saved session must survive: the relaunched login answer has
        // to equal the first, trackid included.
        relaunch(false);
        game("getSdkLoginInfo", "");
        assertEquals(login, fields(answerAfter("loginSdkInfoAc", 1)));
    }

    @Test
    public void accountsNewGetCopyAndRestoreAfterReinstall() throws Exception {
        loggedIn();
        game("loginNewUser", "");
        Map<String, String> user = fields(answer("accountNewSdkInfoAc"));
        assertEquals("1", user.get("errorCode"));
        assertTrue(user.get("token").length() > 0 && user.get("trackid").length() > 0);
        game("loginGetUser", "");
        assertEquals(user.get("userid"), fields(answer("accountSdkInfoAc")).get("userid"));
        game("setCopyRestoreCode", "");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // setCopyRestoreCode must put the account's restore code as the clipboard's first item.
        assertEquals(user.get("restorecode"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A fresh install loses the saved account, so only the copied restore code can bring it
        // back.
        relaunch(true);
        game("loginRestoreUser", user.get("restorecode"));
        Map<String, String> restored = fields(answer("restoreAccountSdkInfoAc"));
        assertEquals("1", restored.get("errorCode"));
        assertEquals(user.get("userid"), restored.get("userid"));
        // Restoring gives back the same user id but issues a new token.
        assertNotEquals(user.get("token"), restored.get("token"));
    }

    @Test
    public void eventLogsReachServerAndTrackers() throws Exception {
        // Observers go in before login so no log notification can be posted unseen.
        observe(NotificationType.LogFtueSuccess, NotificationType.LogTutorialCompleteSuccess,
                NotificationType.LogLevelSuccess, NotificationType.LogViPurchaseSuccess);
        String track = loggedIn().get("trackid");
        game("setPlayerServerIDGameID", "{\"serverId\":\"s1\",\"gameID\":\"g9\"}");
        game("logFtue", "3");
        // A non-numeric step must not reach the server: only the step 3 log is counted below.
        game("logFtue", "abc");
        game("logTutorialComplete", "");
        game("c2n_af", "{\"type\":1,\"value\":5,\"eventType\":\"level_user\"}");
        game("c2n_af", "{\"type\":3}");
        game("c2n_af", "{\"type\":4}");
        // Two purchases in one listData give two vi logs and two LogViPurchaseSuccess
        // notifications, one per item.
        game("c2n_af", "{\"type\":5,\"listData\":[{\"productId\":\"gem\",\"val\":1.5,\"currency\":\"USD\",\"qty\":2,"
                + "\"tag\":\"shop\"},{\"productId\":\"vip\",\"val\":3,\"currency\":\"JPY\",\"qty\":1,\"tag\":\"event\"}]}");
        // eventParams is a JSON string nested inside the JSON, and its tab=2 must appear as an
        // event parameter in both trackers.
        game("c2n_af", "{\"type\":6,\"eventName\":\"open_shop\",\"eventParams\":\"{\\\"tab\\\":2}\"}");
        game("c2n_af", "{\"type\":7}");
        game("c2n_af", "{\"type\":888,\"eventName\":\"boss_win\"}");
        waitFor(() -> posted.containsAll(List.of("LogFtueSuccess", "LogTutorialCompleteSuccess", "LogLevelSuccess"))
                && Collections.frequency(posted, "LogViPurchaseSuccess") == 2);

        assertEquals(1, server.logs("ftue").size());
        Map<String, String> ftue = server.logs("ftue").get(0);
        assertEquals("3", ftue.get("step"));
        assertEquals(track, ftue.get("trackid"));
        assertEquals("s1", ftue.get("serverid"));
        assertEquals("g9", ftue.get("gameid"));
        assertEquals("c", server.logs("tutorial").get(0).get("tc"));
        Map<String, String> level = server.logs("lvl").get(0);
        assertEquals("5", level.get("val"));
        assertEquals("level_user", level.get("typ"));
        // The level log carries a duration that must parse as a non-negative number.
        assertTrue(Long.parseLong(level.get("dur")) >= 0);
        // the two purchases are posted at once, so they may arrive in either order
        Map<String, Map<String, String>> vi = new HashMap<String, Map<String, String>>();
        server.logs("vi").forEach(log -> vi.put(log.get("item"), log));
        Map<String, String> gem = vi.get("gem");
        assertEquals(List.of("1.5", "2", "shop", "USD"), List.of(gem.get("val"), gem.get("qty"), gem.get("tag"),
                gem.get("currency")));
        // The whole value 3 comes back as "3.0", so the val is sent as a decimal number.
        assertEquals("3.0", vi.get("vip").get("val"));

        // Each event must appear in both AppsFlyer and Firebase Analytics; the event text is the
        // message if one is missing.
        for (String event : new String[]{"sw_ftue {sw_value=3}", "sw_patch_start {}", "sw_patch_complete {}",
                "open_shop {tab=2}", "first_access {}", "boss_win {}"}) {
            assertTrue(event, logged("AppsFlyer: logEvent " + event));
            assertTrue(event, logged("FirebaseAnalytics: logEvent " + event));
        }
        assertTrue(logged("AppsFlyer: logEvent af_tutorial_completion {af_success=true}"));
        assertTrue(logged("FirebaseAnalytics: logEvent tutorial_complete {}"));
        assertTrue(logged("AppsFlyer: logEvent af_level_achieved {af_level=5, af_score=0}"));
        assertTrue(logged("FirebaseAnalytics: logEvent level_up {level=5, level_type=level_user}"));
    }

    @Test
    public void serverErrorsReachTheGame() throws Exception {
        observe(NotificationType.LogFtueFail);
        loggedIn();
        game("loginRestoreUser", "NOSUCHCODE");
        // A failed call answers errorCode=0 with the server's code and message in the same
        // key=value form as a success.
        assertEquals("errorCode=0&code=102&message=unknown restore code", answer("restoreAccountSdkInfoAc"));

        // a log server that never issued this track id refuses the log
        PublisherServer other = new PublisherServer(serverFiles);
        other.start();
        // The log endpoint is a static field, so this redirect affects every later log call in the
        // process.
        CallRestAPI.LOG_API_ENDPOINT = other.url() + "/log";
        game("logFtue", "2");
        waitFor(() -> posted.contains("LogFtueFail code=2"));
        other.stop();

        // With the server down, the login info call answers errorCode=0 with code "other error"
        // rather than the saved session.
        server.stop();
        game("getSdkLoginInfo", "");
        assertTrue(answerAfter("loginSdkInfoAc", 1).startsWith("errorCode=0&code=other error&message="));
    }

    @Test
    public void unknownLevelTypeReachesTrackersButNotServer() throws Exception {
        loggedIn();
        game("c2n_af", "{\"type\":2,\"value\":7,\"eventType\":\"level_vip\"}");
        game("c2n_af", "{\"type\":1,\"value\":8,\"eventType\":\"level_pvp\"}");
        // The type 2 event is sent first, so if it reached the server the single lvl log would be
        // level_vip; waiting for exactly one and finding level_pvp shows it did not.
        waitFor(() -> server.logs("lvl").size() == 1);
        assertEquals("level_pvp", server.logs("lvl").get(0).get("typ"));
        assertTrue(logged("AppsFlyer: logEvent af_level_achieved {af_level=7, af_score=0}"));
        assertTrue(logged("FirebaseAnalytics: logEvent level_up {level=7, level_type=level_vip}"));
    }

    @Test
    public void logsBeforeLoginInitAreRefused() throws Exception {
        launched();
        game("logFtue", "3");
        game("logTutorialComplete", "");
        game("c2n_af", "{\"type\":1,\"value\":5,\"eventType\":\"level_user\"}");
        game("c2n_af", "{\"type\":3}");
        // Nothing is expected to arrive, so there is no condition to wait for; the sleep and idle
        // give any send a chance to show up before its absence is checked.
        Thread.sleep(500);
        idle();
        assertTrue(server.logs("ftue").isEmpty() && server.logs("tutorial").isEmpty() && server.logs("lvl").isEmpty());
        // Covers sw_ftue and every level_ event name or parameter, so neither tracker saw the
        // refused logs.
        assertTrue(StubLog.all().stream().noneMatch(l -> l.contains("sw_ftue") || l.contains("level_")));
        // custom events need only a finished sdk init
        assertTrue(logged("AppsFlyer: logEvent sw_patch_start {}"));
    }

    @Test
    public void customIdStartsTheSessionOnlyWhenTheConfigEnablesIt() throws Exception {
        launched();
        SwsdkAPI.loginInitWithCustomId("c-42");
        // The config disables custom ids by default, so the first call leaves no custom id.
        assertEquals(null, SwsdkAPI.getCustomId());
        ((GeneralUtil) sdkField("util").get(SwsdkAPI.getInstance())).setEnableCustomId(true);
        SwsdkAPI.loginInitWithCustomId("c-42");
        assertEquals("c-42", SwsdkAPI.getCustomId());
        waitFor(() -> server.logs("access").size() == 1 && server.logs("heartbeat").size() == 1);
        assertTrue(logged("AppsFlyer: logEvent sw_activate_app {}"));
    }
}

/*
 * Drives the SDK's services through the game's interface calls and checks what they write to
 * StubLog or send back to the game. logged and countLogged match log lines by prefix, so a
 * trailing space in an expected prefix marks where a value must end. FCM tests call the
 * FirebaseFcmHelper service directly and watch SdkReceivePushMsg broadcasts. The service helpers
 * keep static enable flags, which enableHelpers restores after each test.
 */
package com.drasano.empires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drasano.swsdkapi.AdjustHelper;
import com.drasano.swsdkapi.HelpshiftHelper;
import com.drasano.swsdkapi.SwNotificationCenter;
import com.drasano.swsdkapi.SwsdkAPI;
import com.drasano.swsdkapi.module.FirebaseFcmHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stublog.StubLog;

/** Crash reports, push, rewarded ads, Adjust, help desk and tracker events. */
public class ServicesTest extends GameTestBase {

    /**
     * The flags are static, so a test that clears them would otherwise leave them off for the next
     * test.
     */
    @After
    public void enableHelpers() {
        AdjustHelper.enableHelper = true;
        HelpshiftHelper.enableHelper = true;
    }

    @Test
    public void gameErrorsBecomeNonFatalReportsWithTheGameUser() {
        launch();
        game("@onError", "boom");
        game("@onJSError", "bad");
        // Reports after this call carry user=u7. The two earlier checks match only up to "user=",
        // so they accept any user value there.
        game("c2n_gameUserId", "u7");
        game("@onError", "late");
        assertTrue(logged("Crashlytics: non-fatal @onError:boom user="));
        assertTrue(logged("Crashlytics: non-fatal @onJSError:bad user="));
        assertTrue(logged("Crashlytics: non-fatal @onError:late user=u7"));
    }

    // FCM token and topics
    @Test
    public void fcmTokenIsStableAndTopicTypesSubscribeOrUnsubscribe() {
        launch();
        // The answer comes back under getSDKFCMToKenAc, spelled as the code spells it.
        game("getSdkFCMToken", "");
        String token = answer("getSDKFCMToKenAc");
        assertFalse(token.isEmpty());
        game("getSdkFCMToken", "");
        // A second request returns the same token as the first.
        assertEquals(token, answerAfter("getSDKFCMToKenAc", 1));

        // The assertions show that topicType 1 subscribes, 2 unsubscribes, and 3 does neither.
        game("unsubscribeFromTopic", "{\"topicType\":1,\"topicStr\":\"news\"}");
        assertTrue(logged("FCM: subscribe news "));
        game("unsubscribeFromTopic", "{\"topicType\":2,\"topicStr\":\"news\"}");
        assertTrue(logged("FCM: unsubscribe news "));
        game("unsubscribeFromTopic", "{\"topicType\":3,\"topicStr\":\"sports\"}");
        assertFalse(logged("FCM: subscribe sports") || logged("FCM: unsubscribe sports"));
    }

    // A push message from FCM
    @Test
    public void pushWithTitleAndBodyIsPostedAndNotified() throws Exception {
        List<String> pushes = observePushes();
        FirebaseFcmHelper service = Robolectric.buildService(FirebaseFcmHelper.class).create().get();
        // The arguments are title, body and data, and the data entry city=7 is expected in the
        // posted JSON.
        service.onMessageReceived(new RemoteMessage("Siege", "Your city is under attack", Collections.singletonMap("city", "7")));
        waitFor(() -> pushes.size() == 1);

        // The SwPush extra is JSON text that holds the title, the body and each data entry as
        // top-level keys.
        JSONObject push = new JSONObject(pushes.get(0));
        assertEquals("Siege", push.getString("title"));
        assertEquals("Your city is under attack", push.getString("body"));
        assertEquals("7", push.getString("city"));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Siege", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your city is under attack", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        assertEquals(service.getColor(R.color.notification_color), n.color);

        // A second push before the first is tapped: tapping it launches the app with its own
        // message, which reaches the SDK's listeners once the SDK has started.
        service.onMessageReceived(new RemoteMessage("Raid", "Your farm is burning", Collections.emptyMap()));
        waitFor(() -> pushes.size() == 2);
        // getSavedIntent returns the intent the notification launches when tapped; its SwPush
        // extra carries the second message.
        Intent tapped = shadowOf(notifications().get(1).contentIntent).getSavedIntent();
        assertEquals(pushes.get(1), tapped.getStringExtra("SwPush"));
        // The launch reposts that message once the SDK has started, which makes the third
        // broadcast equal to the second.
        controller = Robolectric.buildActivity(MainActivity.class, tapped).setup();
        waitFor(() -> pushes.size() == 3);
        assertEquals(pushes.get(1), pushes.get(2));
    }

    @Test
    public void dataPushWithoutTitleIsPostedButNotNotified() {
        List<String> pushes = observePushes();
        FirebaseFcmHelper service = Robolectric.buildService(FirebaseFcmHelper.class).create().get();
        // Without a title the message is still broadcast, but no notification is shown.
        service.onMessageReceived(new RemoteMessage(null, null, Collections.singletonMap("body", "no title")));
        waitFor(() -> pushes.size() == 1);
        assertTrue(pushes.get(0).contains("no title"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newFcmTokenReachesTheGameAndResubscribesTheDefaultTopic() {
        launch();
        // Clearing the log means the subscribe line checked below can only come from onNewToken.
        StubLog.clear();
        FirebaseFcmHelper service = Robolectric.buildService(FirebaseFcmHelper.class).create().get();
        service.onNewToken("token-2");
        assertEquals("token-2", answer("getSDKFCMToKenAc"));
        assertTrue(logged("FCM: subscribe " + SwsdkAPI.SWSDK_FCM_DEFAULT_TOPIC + " "));
    }

    @Test
    public void rewardedVideoRewardsAndLoadsTheNextOnDismiss() {
        launch();
        // Setting the unit id loads one ad for it.
        game("c2n_videoUtilId", "unit-1");
        assertEquals(1, countLogged("AdMob: loaded unit-1"));
        game("c2n_video", "");
        assertEquals("reward", answer("n2c_video"));
        // Exactly one reward is sent for one show.
        assertEquals(1, count("n2c_video"));
        assertTrue(logged("AdMob: dismissed unit-1"));
        // Dismissing the ad loads the next one, so the unit has now been loaded twice.
        assertEquals(2, countLogged("AdMob: loaded unit-1"));
    }

    @Test
    public void videoWithoutALoadedAdSendsNothing() {
        launch();
        // Showing before any ad has loaded sends nothing. An empty unit id then fails to load and
        // shows the "onAdFailedToLoad" toast.
        game("c2n_video", "");
        game("c2n_videoUtilId", "");
        assertEquals("onAdFailedToLoad", ShadowToast.getTextOfLatestToast());
        game("c2n_video", "");
        assertEquals(0, count("n2c_video"));
        assertFalse(logged("AdMob: showed"));
    }

    @Test
    public void adjustEventIsTracked() {
        launch();
        game("logAdjustEvent", "abc123");
        assertTrue(logged("Adjust: trackEvent abc123"));
    }

    @Test
    public void faqOpensWithContactUs() {
        launch();
        game("showFaq", "");
        assertTrue(logged("Helpshift: showFAQs MainActivity enableContactUs=1"));
    }

    @Test
    public void contactUsCarriesPlayerAndAccountMetadata() {
        launch();
        // Fetching the login info and then the user sets the track and user ids that the metadata
        // below carries.
        game("getSdkLoginInfo", "");
        answer("loginSdkInfoAc");
        game("loginGetUser", "");
        answer("accountSdkInfoAc");
        game("showContactUs", "{\"serverid\":\"s1\",\"playerid\":\"p1\",\"playerName\":\"Ann\"}");
        // The expected text fixes the key order, so the log line must print the metadata in
        // exactly this order.
        assertTrue(logged("Helpshift: showConversation MainActivity metadata={6wTrackId=" + SwsdkAPI.getTrackId()
                + ", 6wUserId=" + SwsdkAPI.getUserID() + ", playerName=Ann, playerid=p1, serverid=s1}"));
        assertFalse(SwsdkAPI.getUserID().isEmpty());

        // Without playerName no conversation opens, so the count stays at 1.
        game("showContactUs", "{\"serverid\":\"s1\",\"playerid\":\"p1\"}");
        assertEquals(1, countLogged("Helpshift: showConversation"));
    }

    @Test
    public void disabledHelpersOpenAndTrackNothing() {
        launch();
        // The flags are cleared after launch, so only the calls below are tested.
        AdjustHelper.enableHelper = false;
        HelpshiftHelper.enableHelper = false;
        game("logAdjustEvent", "abc123");
        game("showFaq", "");
        game("showContactUs", "{\"serverid\":\"s1\",\"playerid\":\"p1\",\"playerName\":\"Ann\"}");
        assertFalse(logged("Adjust: trackEvent") || logged("Helpshift: show"));
    }

    @Test
    public void helpDeskWithoutAppKeyOpensNothing() throws Exception {
        launch();
        // Clearing the init flag and the app key, then running init again, leaves the help desk
        // uninitialized, so showFaq logs nothing.
        setField(HelpshiftHelper.class, null, "isInitSuccess", false);
        setField(SwsdkAPI.class, SwsdkAPI.getInstance(), "helpshiftAppKey", null);
        HelpshiftHelper.helpshift_init(RuntimeEnvironment.getApplication());
        game("showFaq", "");
        assertFalse(logged("Helpshift: showFAQs"));
    }

    // Event logs as the trackers see them
    @Test
    public void logJobsReachAppsFlyerWithTheirValues() {
        launch();
        game("getSdkLoginInfo", "");
        answer("loginSdkInfoAc");
        // Type 1 with eventType level_user and value 12 is expected as af_level_achieved with
        // af_level=12 and af_score=0.
        game("c2n_af", "{\"type\":1,\"eventType\":\"level_user\",\"value\":12}");
        game("logTutorialComplete", "");
        SwsdkAPI.logIapPurchase("gems_1", 4.99, "receipt-1", "USD");
        // eventParams is itself JSON text, and its lv=3 is expected as the event's parameters.
        game("c2n_af", "{\"type\":6,\"eventName\":\"castle_built\",\"eventParams\":\"{\\\"lv\\\":3}\"}");
        assertTrue(logged("AppsFlyer: logEvent af_level_achieved {af_level=12, af_score=0}"));
        assertTrue(logged("AppsFlyer: logEvent af_tutorial_completion {af_success=true}"));
        assertTrue(logged("AppsFlyer: logEvent af_purchase {af_content_id=gems_1, af_content_type=gems_1, af_currency=USD, af_revenue=4.99}"));
        assertTrue(logged("AppsFlyer: logEvent castle_built {lv=3}"));
    }

    private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        // Reflection reaches private fields; a null target sets a static field.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private List<String> observePushes() {
        List<String> pushes = new ArrayList<String>();
        // The receiver is registered on the application context and records each message's SwPush
        // extra in order of arrival.
        SwNotificationCenter.addObserver(RuntimeEnvironment.getApplication(), SwNotificationCenter.NotificationType.SdkReceivePushMsg,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        pushes.add(intent.getStringExtra("SwPush"));
                    }
                });
        return pushes;
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        // Lists every notification posted through the NotificationManager, in posting order.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static boolean logged(String prefix) {
        return countLogged(prefix) > 0;
    }

    /**
     * Counts the StubLog lines that start with prefix.
     */
    private static int countLogged(String prefix) {
        int n = 0;
        for (String line : StubLog.all()) {
            if (line.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}

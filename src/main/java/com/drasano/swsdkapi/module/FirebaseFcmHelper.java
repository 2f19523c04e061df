/*
 * Turns Firebase Cloud Messaging pushes into SDK events and a tapped-to-open system notification,
 * and forwards FCM registration tokens to the SDK. Each received message is flattened into a
 * string map, encoded once, and posted through SwNotificationCenter before any display checks run.
 * The same encoded payload is then attached to the app's launch intent. The static counter mid is
 * shared by every message in the process and supplies both the PendingIntent request code and the
 * notification id. Tokens reach the SDK either from onNewToken or from an explicit fetchFcmToken
 * call, each under its own notification type.
 */
package com.drasano.swsdkapi.module;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drasano.swsdkapi.GeneralUtil;
import com.drasano.swsdkapi.SwNotificationCenter;
import com.drasano.swsdkapi.SwsdkAPI;

import java.util.HashMap;

public class FirebaseFcmHelper extends FirebaseMessagingService {
    /**
     * Next notification id and PendingIntent request code; starts at 0 in each process and is not
     * persisted, so ids restart after the process is recreated.
     */
    static int mid = 0;
    @Override
    public void onCreate() {
        SwsdkAPI.debugLog("FirebaseFcmHelper onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        SwsdkAPI.debugLog("FirebaseFcmHelper onDestroy");
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SwsdkAPI.debugLog("FirebaseFcmHelper: onMessageReceived");
        // These log lines run on every message and spell out what the checks below expect: a
        // drawable named ic_notification and both title and body keys.
        SwsdkAPI.debugLog("if you cannot see icon, please check icon spec.\n Icon needs to be transparent png with only white color");
        SwsdkAPI.debugLog("========================================================================================");
        SwsdkAPI.debugLog("icon name MUST be named ic_notification in drawable folders");
        SwsdkAPI.debugLog("you need to override default icon by putting your icon in drawable and this in your manifest.xml\n" +
                "<meta-data android:name=\"com.google.firebase.messaging.default_notification_icon android:resource=\"@drawable/ic_notification\" />");
        SwsdkAPI.debugLog("you can also override icon color by adding:\n" +
                "<meta-data android:name=\"com.google.firebase.messaging.default_notification_color android:resource=\"@color/colorAccent\" />");
        SwsdkAPI.debugLog("if you sent 'data message', you must also declare fields 'title' and 'body'");
        SwsdkAPI.debugLog("e.g.:\n" +
                "{" +
                "    \"registration_ids\" : [\"id\"],\n" +
                "    \"data\": {\n" +
                "        \"title\": \"mytitle\",\n" +
                "        \"body\": \"mybody\",\n" +
                "     }\n" +
                "}");
        SwsdkAPI.debugLog("========================================================================================");
        // Notification fields are written first and data fields second, so data wins on clashes:
        // notification title "A" plus data title "B" gives "B".
        HashMap<String,String> map = new HashMap<String,String>();
        // A notification block always stores both keys, even with a null value, so the title/body
        // check below passes whenever getNotification() is non-null.
        if (remoteMessage.getNotification() != null) {
            map.put("title", remoteMessage.getNotification().getTitle());
            map.put("body", remoteMessage.getNotification().getBody());
        }
        if (remoteMessage.getData().size() > 0) {
            map.putAll(remoteMessage.getData());
        }
        // One encoded string serves both the SDK event and the launch intent extra, so both
        // consumers see the same payload under the key SwPush.
        String jsonStr = GeneralUtil.mapToString(map);

        HashMap<String,String> sdkNotiMap = new HashMap<String,String>();
        sdkNotiMap.put("SwPush",jsonStr);
        // Posted before the title/body and icon checks, so SDK listeners get every message,
        // including ones that never become a system notification.
        SwNotificationCenter.postNotification(this.getApplicationContext(),
                SwNotificationCenter.NotificationType.SdkReceivePushMsg, sdkNotiMap);


        if (map.containsKey("title") && map.containsKey("body")) {
            Context ctx = this.getApplicationContext();
            // Opens the app's own launcher activity; FLAG_ACTIVITY_CLEAR_TOP clears activities
            // above an existing instance of it instead of stacking a new copy.
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            intent.putExtra("SwPush",jsonStr);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The request code is this notification's id, so each notification keeps its own
            // PendingIntent and payload.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    mid,
                    intent,
                    PendingIntent.FLAG_ONE_SHOT);

            // getIdentifier returns 0 when no drawable with that name exists in the app package.
            int iconId = getResources().getIdentifier("ic_notification", "drawable", ctx.getPackageName());
            // Without a small icon no notification is shown, and mid is not advanced, so the next
            // message reuses the same request code and id.
            if (iconId == 0) {
                SwsdkAPI.errorLog("Cannot find Push notification icon!, icon name MUST be named ic_notification in drawable folders");
                return;
            }
            // color resource id from the manifest meta-data, 0 when not set
            int bgColor = 0;
            try {
                ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                // Reads a color resource id, not a color value; 0 means no meta-data entry, and
                // the builder then falls back to gray.
                bgColor = ai.metaData.getInt("com.google.firebase.messaging.default_notification_color", 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, "fcm_default_channel")
                            .setContentTitle(map.get("title"))
                            .setContentText(map.get("body"))
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setStyle(new NotificationCompat.BigTextStyle())
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setAutoCancel(true)
                            .setSmallIcon(iconId)
                            .setContentIntent(pendingIntent)
                            .setColor(bgColor != 0 ? ContextCompat.getColor(ctx, bgColor) : Color.GRAY)
                    ;

            NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
            // On API 26 and above a notification only appears if its channel exists, so the
            // channel is created with the same id the builder uses, fcm_default_channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel= new NotificationChannel("fcm_default_channel", "Notification channel", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // Post-increment uses the current value then advances it: the first notification gets
            // id 0, the next 1, so earlier ones are not replaced.
            notificationManager.notify(mid++, builder.build());
        } else {
            SwsdkAPI.errorLog("FirebaseFcmHelper: push message no title or body");
        }
    }

    /**
     * Called by Firebase when the registration token changes; it forwards the token and then joins
     * the fixed topic drasano_topic.
     */
    @Override
    public void onNewToken(String token) {
        SwsdkAPI.debugLog("receive FCM token:" + token);
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("SwfcmToken",token);
        SwNotificationCenter.postNotification(this.getApplicationContext(),
                SwNotificationCenter.NotificationType.SdkAutoFcmToken, map);
        subscribeToTopic("drasano_topic");
    }

    /**
     * Asynchronous: the result arrives later in the listener, which posts SdkManualFcmToken with
     * the token on success or SdkManualFcmTokenFail with a null map on failure.
     */
    public static void fetchFcmToken(final Context context) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure task.getResult() is not read; the method reports the failure
                        // and returns.
                        if (!task.isSuccessful()) {
                            SwsdkAPI.errorLog("Fetch FCM token failed");
                            if (task.getException() != null) {
                                task.getException().printStackTrace();
                            }
                            SwNotificationCenter.postNotification(context,
                                    SwNotificationCenter.NotificationType.SdkManualFcmTokenFail, null);
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        HashMap<String,String> map = new HashMap<String,String>();
                        map.put("SwfcmToken",token);
                        SwNotificationCenter.postNotification(context,
                                SwNotificationCenter.NotificationType.SdkManualFcmToken, map);
                    }
                });
    }

    /**
     * The returned Task is not observed, so the outcome of the subscription is not reported to the
     * SDK.
     */
    public static void subscribeToTopic(final String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * Like subscribeToTopic, the unsubscribe result is not observed.
     */
    public static void unsubscribeFromTopic(final String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

}

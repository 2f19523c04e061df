package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import stublog.StubLog;

/**
 * Stand-in for Firebase Cloud Messaging's client: a registration token made once per process
 * (the install, here) and the set of subscribed topics, recorded in StubLog under "FCM".
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final String token = UUID.randomUUID().toString().replace("-", "").substring(0, 22)
            + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
    private final Set<String> topics = new LinkedHashSet<String>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return new Task<String>(token, null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
            StubLog.add("FCM", "subscribe " + topic + " topics=" + topics);
        }
        return new Task<Void>(null, null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        synchronized (topics) {
            topics.remove(topic);
            StubLog.add("FCM", "unsubscribe " + topic + " topics=" + topics);
        }
        return new Task<Void>(null, null);
    }
}

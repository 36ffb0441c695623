/*
 * Stand-in for Firebase Cloud Messaging, a push service that needs a Firebase project's keys and
 * can't be had here. It only records the topics the app subscribes to; no message ever arrives.
 */
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}

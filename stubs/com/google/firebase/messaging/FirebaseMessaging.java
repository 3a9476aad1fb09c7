// Stand-in for Firebase Messaging: topic subscriptions. A topic name must match
// [a-zA-Z0-9-_.~%]{1,900}; any other name fails the returned task with an
// IllegalArgumentException. The topics subscribed to are kept in subscribedTopics. While a test
// or the example sets unavailable (the service out of reach), every request fails with an
// IOException.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class FirebaseMessaging {

    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** The topics this device is subscribed to, in the order subscribed. */
    public static final Set<String> subscribedTopics =
            Collections.synchronizedSet(new LinkedHashSet<String>());

    /** True while the service is out of reach; set by a test or the example. */
    public static volatile boolean unavailable;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (unavailable) {
            return Task.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        if (!isValidTopic(topic)) {
            return Task.forException(invalidTopic(topic));
        }
        subscribedTopics.add(topic);
        return Task.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (unavailable) {
            return Task.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        if (!isValidTopic(topic)) {
            return Task.forException(invalidTopic(topic));
        }
        subscribedTopics.remove(topic);
        return Task.forResult(null);
    }

    private static boolean isValidTopic(String topic) {
        return topic != null && TOPIC.matcher(topic).matches();
    }

    private static IllegalArgumentException invalidTopic(String topic) {
        return new IllegalArgumentException("Invalid topic name: " + topic);
    }
}

/*
 * Handles Firebase Cloud Messaging callbacks and manages topic subscriptions with delayed retries.
 * A message that has a notification part is shown as a local notification, and a new token is
 * written to SharedPreferences. subscribeToTopic and unsubscribeFromTopic store one completion
 * listener per topic in a static map and send the request. On failure the listener calls
 * retryTopic, which counts attempts per topic and posts a delayed Message to mHandler.
 * handleMessage then looks up the stored listener and sends the request again. Success removes the
 * topic from both the listener map and the retry-count map.
 */
package com.jaltevia.push;

import android.os.Handler;
import android.os.Message;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaltevia.bean.LocalNotifyBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.LogHelper;
import com.jaltevia.core.Params;

import java.util.HashMap;

public class FCMPush extends FirebaseMessagingService {

    private static final String TAG = "FCM推送-";
    /**
     * handleMessage fetches the listener from the map at retry time. If subscribeToTopic is called
     * again for the same topic, the newer listener is the one later retries use.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String topic = (String) msg.obj;
            switch (msg.what) {
                case TAG_SUBSCRIPT://订阅
                    requestTopic(TAG_SUBSCRIPT, topic, subscriptMap.get(topic));
                    break;
                case TAG_UNSUBSCRIPT://取消订阅
                    requestTopic(TAG_UNSUBSCRIPT, topic, unSubscriptMap.get(topic));
                    break;
            }
        }
    };
    /**
     * Used both as Message.what codes and as the state argument for requestTopic and retryTopic.
     */
    private static final int TAG_SUBSCRIPT = 1;
    private static final int TAG_UNSUBSCRIPT = 2;

    /**
     * Each listener is kept until its request succeeds, so delayed retries can find it by topic.
     */
    private static HashMap<String, OnCompleteListener<Void>> subscriptMap = new HashMap<>();
    private static HashMap<String, OnCompleteListener<Void>> unSubscriptMap = new HashMap<>();

    /**
     * Counts failures per topic. A missing key means the topic has not failed since its last
     * success.
     */
    private static HashMap<String, Integer> retrySubscriptMap = new HashMap<>();
    private static HashMap<String, Integer> retryUnsubscriptMap = new HashMap<>();

    /**
     * The first retry waits this long, and later retries wait a multiple of it.
     */
    private static final int BASE_DELAY_MILLIS = 10000;

    @Override
    public void onMessageReceived(RemoteMessage message) {

        LogHelper.out(TAG, "自定义通知准备");

        RemoteMessage.Notification notification = message.getNotification();
        // A message without a notification part, such as a data-only message, shows nothing here.
        if(notification!=null) {
            String messageContent = notification.getBody();
            String messageTitle = notification.getTitle();
            LogHelper.out(TAG, "自定义通知开始");
            //展示本地通知
            LocalNotifyBean localNotifyBean = new LocalNotifyBean(-1, true, 0L, String.valueOf(4), messageTitle, messageContent, "", "");
            int notifyID = GameHelp.createLocalPushId(this, localNotifyBean);
            GameHelp.localPushNotify(this, notifyID, String.valueOf(4), messageTitle, messageContent, false, "");
        }
    }

    @Override
    public void onNewToken(String token) {
        LogHelper.out(TAG, "onNewToken:" + token);
        System.out.println("收到fcmToken:" + token);
        //保存获取的token
        GameUtils.setValueforSP(this, Params.CONSTVALUE[295] + Params.CONSTVALUE[4] + token);
    }

    /**
     * 订阅topic
     */
    public static void subscribeToTopic(final String topic) {
        OnCompleteListener<Void> listener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    LogHelper.out(TAG, "订阅失败" + topic);
                    // Each failure schedules one more delayed attempt, and the number of attempts
                    // is not capped.
                    retryTopic(TAG_SUBSCRIPT, topic, this);
                } else {
                    LogHelper.out(TAG, "订阅成功" + topic);
                    // Success clears both maps, so a later failure for this topic starts again at
                    // count 1 with a 10 000 ms delay.
                    subscriptMap.remove(topic);
                    if (retrySubscriptMap.containsKey(topic)) {
                        retrySubscriptMap.remove(topic);
                    }
                }
            }
        };
        // The listener is stored before the request is sent, so a failure that triggers a retry
        // always finds it in the map.
        subscriptMap.put(topic, listener);
        requestTopic(TAG_SUBSCRIPT, topic, listener);
    }

    /**
     * 取消订阅topic
     */
    public static void unsubscribeFromTopic(final String topic) {
        OnCompleteListener<Void> listener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    LogHelper.out(TAG, "取消订阅失败" + topic);
                    retryTopic(TAG_UNSUBSCRIPT, topic, this);
                } else {
                    LogHelper.out(TAG, "取消订阅成功" + topic);
                    unSubscriptMap.remove(topic);
                    if (retryUnsubscriptMap.containsKey(topic)) {
                        retryUnsubscriptMap.remove(topic);
                    }
                }
            }
        };
        unSubscriptMap.put(topic, listener);
        requestTopic(TAG_UNSUBSCRIPT, topic, listener);
    }

    /**
     * 普通功能，执行订阅和取消订阅功能
     */
    private static void requestTopic(int state, String topic, OnCompleteListener<Void> listener) {
        // Any state other than the two constants sends no request.
        if (state == TAG_SUBSCRIPT) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(listener);
        } else if (state == TAG_UNSUBSCRIPT) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(listener);
        }
    }

    /**
     * 重试，延迟随重试次数递增
     */
    private static void retryTopic(int state, String topic, OnCompleteListener<Void> listener) {
        // Delays grow as follows. The first failure has no count, so it stores 1 and waits 10 000
        // ms. The second reads 1, stores 2 and waits 1 × 10 000 = 10 000 ms. The third reads 2 and
        // waits 20 000 ms. From the second failure on, failure n waits (n − 1) × 10 000 ms.
        if (state == TAG_SUBSCRIPT) {//订阅情况
            if (retrySubscriptMap.containsKey(topic)) {
                int retryCount = retrySubscriptMap.get(topic);
                retrySubscriptMap.put(topic, retryCount + 1);

                Message message = new Message();
                message.what = TAG_SUBSCRIPT;
                message.obj = topic;
                mHandler.sendMessageDelayed(message, retryCount * BASE_DELAY_MILLIS);
            } else {
                retrySubscriptMap.put(topic, 1);

                Message message = new Message();
                message.what = TAG_SUBSCRIPT;
                message.obj = topic;
                mHandler.sendMessageDelayed(message, BASE_DELAY_MILLIS);
            }
        } else if (state == TAG_UNSUBSCRIPT) {
            // Unsubscribe keeps its own counts, so a topic's subscribe and unsubscribe retries
            // never share a counter.
            if (retryUnsubscriptMap.containsKey(topic)) {
                int retryCount = retryUnsubscriptMap.get(topic);
                retryUnsubscriptMap.put(topic, retryCount + 1);

                Message message = new Message();
                message.what = TAG_UNSUBSCRIPT;
                message.obj = topic;
                mHandler.sendMessageDelayed(message, retryCount * BASE_DELAY_MILLIS);
            } else {
                retryUnsubscriptMap.put(topic, 1);

                Message message = new Message();
                message.what = TAG_UNSUBSCRIPT;
                message.obj = topic;
                mHandler.sendMessageDelayed(message, BASE_DELAY_MILLIS);
            }
        }
    }
}

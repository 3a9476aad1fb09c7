// Stand-in for the Helpshift support-chat service, for builds and runs where the real service
// cannot be had. It keeps what it was asked to install, show and log in with in public static
// fields, and answers the unread-count request on the main looper through the events listener.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Helpshift {

    /** Screen names kept in {@link Shown#screen}. */
    public static final String SCREEN_CONVERSATION = "conversation";
    public static final String SCREEN_FAQS = "faqs";
    public static final String SCREEN_FAQ_SECTION = "faqSection";
    public static final String SCREEN_SINGLE_FAQ = "singleFaq";

    /** Event name of the answer to requestUnreadMessageCount. */
    public static final String EVENT_RECEIVED_UNREAD_MESSAGE_COUNT = "receivedUnreadMessageCount";

    /** What install was given; null before install. Read by a run. */
    public static volatile Application installedApplication;
    public static volatile String installedAppId;
    public static volatile String installedDomain;
    public static volatile Map<String, Object> installConfig;

    /** Every show call, in order. Read by a run. */
    public static final List<Shown> shown = Collections.synchronizedList(new ArrayList<Shown>());

    /** The user data of the last login; null before it. Read by a run. */
    public static volatile Map<String, String> loggedInUser;

    private static volatile HelpshiftEventsListener eventsListener;
    private static volatile int unreadMessageCount;

    private Helpshift() {
    }

    /** One show call: which screen, the section or FAQ id (null if none), activity and config. */
    public static final class Shown {
        public final String screen;
        public final String id;
        public final Activity activity;
        public final Map<String, Object> config;

        Shown(String screen, String id, Activity activity, Map<String, Object> config) {
            this.screen = screen;
            this.id = id;
            this.activity = activity;
            this.config = config;
        }

        @Override
        public String toString() {
            return "Shown{screen=" + screen + ", id=" + id + ", config=" + config + "}";
        }
    }

    public static void install(Application application, String appId, String domain,
            Map<String, Object> config) {
        installedApplication = application;
        installedAppId = appId;
        installedDomain = domain;
        installConfig = config;
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        shown.add(new Shown(SCREEN_CONVERSATION, null, activity, config));
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        shown.add(new Shown(SCREEN_FAQS, null, activity, config));
    }

    public static void showFAQSection(Activity activity, String sectionId, Map<String, Object> config) {
        shown.add(new Shown(SCREEN_FAQ_SECTION, sectionId, activity, config));
    }

    public static void showSingleFAQ(Activity activity, String faqId, Map<String, Object> config) {
        shown.add(new Shown(SCREEN_SINGLE_FAQ, faqId, activity, config));
    }

    public static void login(Map<String, String> userData) {
        loggedInUser = userData;
    }

    public static void setHelpshiftEventsListener(HelpshiftEventsListener listener) {
        eventsListener = listener;
    }

    /**
     * Answers later, on the main looper, to the listener set at that time (none: the answer is
     * dropped), with event "receivedUnreadMessageCount" and data "count" (Integer, the value
     * given to setUnreadMessageCount, else 0) and "fromCache" (Boolean, true unless the count was
     * asked of the server).
     */
    public static void requestUnreadMessageCount(boolean fromServer) {
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("count", Integer.valueOf(unreadMessageCount));
        data.put("fromCache", Boolean.valueOf(!fromServer));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HelpshiftEventsListener listener = eventsListener;
                if (listener != null) {
                    listener.onEventOccurred(EVENT_RECEIVED_UNREAD_MESSAGE_COUNT, data);
                }
            }
        });
    }

    /** Test hook: the unread count the service holds for the user. Project code never calls this. */
    public static void setUnreadMessageCount(int count) {
        unreadMessageCount = count;
    }
}

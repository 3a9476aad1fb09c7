// Stand-in for the Adjust attribution service, for builds and runs where the real service
// cannot be had. It keeps what the app sends in public static fields and answers through the
// listeners of the config given to onCreate, on the main looper.
package com.adjust.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Adjust {

    /** Every event passed to trackEvent, in order. Read by a run. */
    public static final List<AdjustEvent> trackedEvents =
            Collections.synchronizedList(new ArrayList<AdjustEvent>());

    /** Every call to trackAdRevenue, in order. Read by a run. */
    public static final List<AdRevenue> trackedAdRevenue =
            Collections.synchronizedList(new ArrayList<AdRevenue>());

    /** The config kept by the last onCreate; null before it. Read by a run. */
    public static volatile AdjustConfig config;

    /** True between onResume and onPause. Read by a run. */
    public static volatile boolean resumed;

    private static volatile String adid;
    private static volatile AdjustAttribution attribution;
    private static volatile String clickLabel;
    private static Uri pendingDeeplink;

    private Adjust() {
    }

    /** One call to trackAdRevenue: the source string and the payload as sent. */
    public static final class AdRevenue {
        public final String source;
        public final JSONObject payload;

        AdRevenue(String source, JSONObject payload) {
            this.source = source;
            this.payload = payload;
        }

        @Override
        public String toString() {
            return "AdRevenue{source=" + source + ", payload=" + payload + "}";
        }
    }

    /**
     * Starts the service with the given config: the device gets an adid (kept for the rest of the
     * process) and an attribution carrying it and the click label set through setClickLabel; the
     * attribution reaches the config's attribution listener on the main looper. A deeplink handed
     * in before this call is delivered afterwards.
     */
    public static void onCreate(AdjustConfig adjustConfig) {
        final AdjustConfig started = adjustConfig;
        config = started;
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        final AdjustAttribution received = new AdjustAttribution(adid, clickLabel);
        post(new Runnable() {
            @Override
            public void run() {
                attribution = received;
                if (started.onAttributionChangedListener != null) {
                    started.onAttributionChangedListener.onAttributionChanged(received);
                }
            }
        });
        Uri deeplink;
        synchronized (Adjust.class) {
            deeplink = pendingDeeplink;
            pendingDeeplink = null;
        }
        if (deeplink != null) {
            deliverDeeplink(deeplink);
        }
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    /** The adid given by onCreate; null before it. */
    public static String getAdid() {
        return adid;
    }

    /** The attribution once it has been delivered; null before. */
    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    /**
     * Keeps the event and answers through the config's listeners: failure when the app token or
     * the event token is empty, success otherwise. Before onCreate it is only kept.
     */
    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        final AdjustConfig current = config;
        if (current == null) {
            return;
        }
        final String eventToken = event.eventToken;
        if (TextUtils.isEmpty(current.appToken)) {
            answerFailure(current, eventToken, "app token is missing");
        } else if (TextUtils.isEmpty(eventToken)) {
            answerFailure(current, eventToken, "event token is missing");
        } else {
            answerSuccess(current, eventToken, "event tracked");
        }
    }

    /**
     * Keeps the source and payload and answers through the config's listeners, as trackEvent
     * does; there is no event token. Before onCreate it is only kept.
     */
    public static void trackAdRevenue(String source, JSONObject payload) {
        trackedAdRevenue.add(new AdRevenue(source, payload));
        final AdjustConfig current = config;
        if (current == null) {
            return;
        }
        if (TextUtils.isEmpty(current.appToken)) {
            answerFailure(current, null, "app token is missing");
        } else {
            answerSuccess(current, null, "ad revenue tracked from " + source);
        }
    }

    /**
     * Test hook: a fresh install, as for a new test: no adid, attribution or click label, nothing
     * tracked. Project code never calls this.
     */
    public static void reset() {
        adid = null;
        attribution = null;
        clickLabel = null;
        trackedEvents.clear();
        trackedAdRevenue.clear();
    }

    /**
     * Test hook: the click label the next onCreate puts in the attribution (null for none).
     * Project code never calls this.
     */
    public static void setClickLabel(String label) {
        clickLabel = label;
    }

    /**
     * Test hook: the service received this deeplink. It reaches the config's deeplink listener on
     * the main looper; if the listener returns true the deeplink is opened with an ACTION_VIEW
     * intent. Before onCreate it is held and delivered by onCreate. Project code never calls this.
     */
    public static void deliverDeeplink(final Uri deeplink) {
        final AdjustConfig current;
        synchronized (Adjust.class) {
            current = config;
            if (current == null) {
                pendingDeeplink = deeplink;
                return;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                boolean open = true;
                if (current.onDeeplinkResponseListener != null) {
                    open = current.onDeeplinkResponseListener.launchReceivedDeeplink(deeplink);
                }
                if (open && current.context != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, deeplink);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        current.context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Nothing on the device handles this deeplink.
                    }
                }
            }
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static void answerSuccess(final AdjustConfig current, String eventToken, String message) {
        final AdjustEventSuccess success =
                new AdjustEventSuccess(adid, eventToken, message, System.currentTimeMillis());
        post(new Runnable() {
            @Override
            public void run() {
                if (current.onEventTrackingSucceededListener != null) {
                    current.onEventTrackingSucceededListener.onFinishedEventTrackingSucceeded(success);
                }
            }
        });
    }

    private static void answerFailure(final AdjustConfig current, String eventToken, String message) {
        final AdjustEventFailure failure =
                new AdjustEventFailure(adid, eventToken, message, System.currentTimeMillis());
        post(new Runnable() {
            @Override
            public void run() {
                if (current.onEventTrackingFailedListener != null) {
                    current.onEventTrackingFailedListener.onFinishedEventTrackingFailed(failure);
                }
            }
        });
    }
}

package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaltevia.core.KarmaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * The example: does Unity's part. It starts the backend stand-in, launches the game's activity,
 * calls the SDK's start and prints what came back. Run it with `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.start();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        final StringBuilder said = new StringBuilder();
        KarmaSDK.getInstance().init(activity, () -> said.append("SDK initialised"));
        for (int i = 0; i < 100 && Backend.received("sdk/android/v1/data/reports/app.json").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("InitCB: " + said + ", isbSdkInit: " + KarmaSDK.getInstance().isbSdkInit());
        for (Backend.Request r : Backend.received("sdk/android/v1/data/reports/app.json")) {
            System.out.println("backend received event: " + r.json.optString("eventId"));
        }
        assertTrue(KarmaSDK.getInstance().isbSdkInit());
    }
}

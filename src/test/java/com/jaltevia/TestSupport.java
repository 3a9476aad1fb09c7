package com.jaltevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravavia.mythwarspuzzles.UnityPlayerActivity;
import com.jaltevia.core.KarmaSDK;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import backend.Backend;

/**
 * What the tests share: the game's start against a fresh backend stand-in, and waiting for work
 * that other threads and the main looper (its clock moving on) finish.
 */
public class TestSupport {

    public static UnityPlayerActivity startSdk() throws Exception {
        Backend.start();
        Backend.reset();
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        KarmaSDK.getInstance().init(activity, () -> { });
        return activity;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}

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

    /**
     * True once the last start told its InitCB.
     */
    public static boolean initTold;

    /**
     * The game's start, as after a new launch: the backend has finished with the last test's
     * uploads and forgets them, and no account is logged in and no role set.
     */
    public static UnityPlayerActivity startSdk() throws Exception {
        Backend.start();
        for (int seen = -1; seen != Backend.requests.size(); Thread.sleep(150)) {
            seen = Backend.requests.size();
        }
        Backend.reset();
        KarmaSDK.getInstance().setCheckLoginSuc(false);
        KarmaSDK.mDataBean = null;
        initTold = false;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        KarmaSDK.getInstance().init(activity, () -> initTold = true);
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

/*
 * Checks the Adjust integration through the game's start. It covers the app token, environment and
 * app secret taken from the settings, and event tokens chosen by event id and value. It also
 * covers ad revenue forwarding, and reading a settings file in which parts are left unset. Finally
 * it covers attribution, which reports the Adjust adid to the backend and stores a click label or
 * deep-link invite code under KarmaInviteAdjust. Adjust keeps its config and tracked events in
 * static fields, so start() clears them before each launch.
 */
package com.jaltevia.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.jaltevia.TestSupport;
import com.jaltevia.ad.core.ADSDK;
import com.jaltevia.ad.core.bean.EventBean;
import com.jaltevia.ad.imply.AdJust;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AdjustTest {

    private Context context;

    /** The game's start; the attribution that Adjust gives carries the click label. */
    private void start(String clickLabel) throws Exception {
        Adjust.reset();
        // The click label must be set before startSdk, so that the attribution delivered during
        // the start carries it.
        Adjust.setClickLabel(clickLabel);
        AdJust.attributionCallbackCount = 0; // static: a start in an earlier test would count as a repeat
        TestSupport.startSdk();
        context = KarmaSDK.getInstance().getContext();
    }

    private String invite() {
        // Returns the stored invite, written as the code followed by "&&0", or an empty string
        // when there is none.
        return GameUtils.getValuefromSpByFile(context, "KarmaInviteAdjust", "INVITE_FRIEND");
    }

    private static List<String> tokens() {
        List<String> out = new ArrayList<>();
        for (AdjustEvent e : Adjust.trackedEvents) {
            out.add(e.eventToken);
        }
        return out;
    }

    @Test
    public void eventsAreSentWithTheirConfiguredTokens() throws Exception {
        start(null);
        // The config is checked exactly as the start set it from the game's settings.
        assertEquals("q7zk3m9xw2ab", Adjust.config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.config.environment);
        assertArrayEquals(new long[] {3, 1492807765, 2039446831, 1108329475, 977342651}, Adjust.config.appSecret);
        // The start itself tracks one open-app event before any test event.
        assertEquals(List.of("op3nap"), tokens());

        // Of these three events only AdjustLevelList with value 5 has a token. A "-1" token and an
        // unmapped value send nothing, so exactly one token is added.
        ADSDK.getInstance().trackEvent(new EventBean("AdjustLevelList", "5"));
        ADSDK.getInstance().trackEvent(new EventBean("AdjustViewVideo", ""));   // "-1" in the settings
        ADSDK.getInstance().trackEvent(new EventBean("AdjustLevelList", "7"));  // no token for 7
        assertEquals(List.of("op3nap", "lvl5tk"), tokens());
    }

    @Test
    public void adRevenueReachesAdjustWithTheGamesSource() throws Exception {
        start(null);
        // Only the source of the last recorded revenue is checked.
        AdJust.trackAdRevenue("ironsource", new JSONObject().put("revenue", 0.01));
        assertEquals("ironsource", Adjust.trackedAdRevenue.get(Adjust.trackedAdRevenue.size() - 1).source);
    }

    @Test
    public void readParamsSkipsWhatIsNotSetUp() throws Exception {
        start(null);
        // Builds a temporary APK whose assets hold a settings file. A new AssetManager is then
        // pointed at it, so initApplication reads these lines instead of the game's own.
        File apk = File.createTempFile("adjust", ".apk");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(apk))) {
            z.putNextEntry(new ZipEntry("assets/HisokaKuramaAssets"));
            z.write(("AdjustAppToken=t\nAdjustAppSign=1,2,3,4\nAdjustDebugMode=TRUE\nAdjustInvite=-1\n"
                    + "AdjustOpenApp=-1\nAdjustLevelList=5#a,6,7#b#c\n").getBytes());
        }
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        AdJust adJust = new AdJust();
        adJust.initApplication(new Application() {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        assertArrayEquals(new long[5], Adjust.config.appSecret);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.config.environment);
        // The entries set to -1, the one without "#" and the one with two "#" are all left out,
        // leaving only AdjustLevelList5.
        assertEquals(List.of("AdjustLevelList5"), new ArrayList<>(adJust.paramsMap.keySet()));
        assertEquals(List.of("op3nap"), tokens()); // only the start's open-app event
    }

    @Test
    public void attributionSendsTheAdidAndStoresALegalClickLabel() throws Exception {
        start("AB12cd");
        // Attribution arrives asynchronously, so the test waits until the backend has the
        // KarmaAdDeviceIdList event.
        TestSupport.waitFor(() -> adIds() != null);
        String adid = Adjust.getAdid();
        assertEquals(adid, adIds().getJSONObject("adjust").getString("adid"));
        assertEquals(adid, GameHelp.getAdjustAdid(context));
        // A click label of letters and digits is taken as an invite code and stored with "&&0"
        // appended.
        assertEquals("AB12cd&&0", invite());
    }

    @Test
    public void aDeeplinkInviteIsStoredAndTheFirstOneStays() throws Exception {
        start("summer_sale");
        TestSupport.waitFor(() -> adIds() != null);
        assertEquals("", invite()); // not an invite code

        // The first deep-link code is stored. A second code is ignored because one is already
        // there, even after the main looper has run.
        Adjust.deliverDeeplink(Uri.parse("mythwars://open?invitecode=ZZ99zz"));
        TestSupport.waitFor(() -> !invite().isEmpty());
        assertEquals("ZZ99zz&&0", invite());
        Adjust.deliverDeeplink(Uri.parse("mythwars://open?invitecode=QQ11qq"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ZZ99zz&&0", invite());
    }

    /** The params of the ad device id event the backend received, or null. */
    private static JSONObject adIds() {
        // Scans the report uploads in arrival order and returns the params of the first device id
        // event.
        for (Backend.Request r : Backend.received("sdk/android/v1/data/reports/app.json")) {
            if ("KarmaAdDeviceIdList".equals(r.json.optString("eventId"))) {
                return r.json.optJSONObject("param");
            }
        }
        return null;
    }
}

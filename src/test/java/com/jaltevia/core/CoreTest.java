/*
 * Checks the SDK core against the test backend after a fresh start in setUp. The init event is
 * sent, and game, inner and lifecycle events are uploaded; after an upload their rows leave the
 * gs_v2 table, and a refused upload keeps its row. ConnectionNet's GET, form, JSON and authorized
 * requests carry parameters, device headers and UTF-8 text, and answer with an HTTP status and a
 * result body. The last test checks the codes given for an unreachable host, a null URL and a
 * missing path.
 */
package com.jaltevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import com.jaltevia.TestSupport;
import com.jaltevia.bean.UploadDataBean;
import com.jaltevia.gs.GSSDK;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Path of the report endpoint. Every event upload is looked up under it.
     */
    private static final String REPORTS = "sdk/android/v1/data/reports/app.json";
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.startSdk();
        context = KarmaSDK.getInstance().getContext();
    }

    /**
     * Event ids in the order the backend received them, repeats included.
     */
    private List<String> events() {
        List<String> ids = new java.util.ArrayList<>();
        for (Backend.Request r : Backend.received(REPORTS)) {
            ids.add(r.json.optString("eventId"));
        }
        return ids;
    }

    /**
     * Counts the rows left in gs_v2, where events stay until their upload succeeds. Zero means
     * nothing is pending.
     */
    private long rows() {
        return DatabaseUtils.queryNumEntries(KarmaSDK.getInstance().getDatabase(context).getReadableDatabase(), "gs_v2");
    }

    @Test
    public void startInitialisesAndSendsTheInitEvent() throws Exception {
        // The init callback has already run by the time startSdk returns, without any waiting.
        assertTrue(TestSupport.initTold);
        TestSupport.waitFor(() -> events().contains("KarmaSDKInit") && rows() == 0);
        // The first report upload must carry the hisoka flag.
        assertTrue(Backend.received(REPORTS).get(0).hisoka);
    }

    @Test
    public void gameAndInnerEventsReachTheBackendAndLeaveTheDatabase() throws Exception {
        UploadDataBean game = new UploadDataBean(context);
        game.setEventId("levelUp");
        GSSDK.getInstance().sendGameEvent(context, game);
        GameUtils.uploadSDKInnerEvent(context, "sdk_share_begin", null, "share", "{}");
        // Both kinds of event pass through the database and the same report endpoint. Waiting for
        // the row count to reach zero shows their rows were deleted after upload.
        TestSupport.waitFor(() -> events().contains("levelUp") && events().contains("sdk_share_begin") && rows() == 0);

        // Pause, resume and destroy each upload their own event, for going out, coming back and
        // quitting.
        GSSDK.getInstance().onPause(context);
        GSSDK.getInstance().onResume(context);
        GSSDK.getInstance().onDestroy(context);
        TestSupport.waitFor(() -> events().contains("KarmaGoOutGame") && events().contains("KarmaGoBackGame")
                && events().contains("KarmaQuitGame"));
    }

    @Test
    public void aRefusedUploadKeepsItsRow() throws Exception {
        // Waits for the start's uploads to drain first, so the one row left afterwards can only
        // belong to the refused event.
        TestSupport.waitFor(() -> rows() == 0);
        // Only the next report upload is answered with 500.
        Backend.refuseNext(REPORTS, 500);
        GameUtils.uploadPayPunnel(context, "sdk_pay_init", "330005", "SdkPayFunnel", "");
        TestSupport.waitFor(() -> events().contains("sdk_pay_init"));
        // Gives the SDK time to act on the refusal before the row count is checked.
        Thread.sleep(300);
        List<Backend.Request> sent = Backend.received(REPORTS);
        assertEquals("sdk_pay_init", sent.get(sent.size() - 1).json.getString("eventId"));
        assertEquals(500, sent.get(sent.size() - 1).answer.getInt("code"));
        // The refused event's row is not deleted.
        assertEquals(1, rows());
    }

    @Test
    public void requestsCarryTheDeviceHeadersAndAnswerStatusAndResult() throws Exception {
        String url = GameHelp.getUserUrl();
        HashMap<String, String> params = new HashMap<>();
        params.put("cpId", "7");
        params.put(Params.CONSTVALUE[37], GameHelp.getCId());
        params.put(Params.CONSTVALUE[38], GameHelp.getCSt());
        JSONObject get = ConnectionNet.connectServiceByGet(url + Params.INTERFACE[19], params, context);
        // The answer holds the HTTP status under one key and the response body, as a string, under
        // another. Both the status and the body's own code are 200.
        assertEquals(200, get.getInt(Params.CONSTVALUE[26]));
        assertEquals(200, new JSONObject(get.getString(Params.CONSTVALUE[27])).getInt("code"));
        Backend.Request r = Backend.received(Params.INTERFACE[19]).get(0);
        assertEquals("7", r.params.get("cpId"));
        // The backend also sees base fields added by ConnectionNet, such as the app id, and the
        // device code in the X-PT-DEVICE header.
        assertEquals(GameHelp.getAppId(null), r.base.getString("appId"));
        assertEquals(GameHelp.getDeviceCode(), r.headers.get("X-PT-DEVICE"));

        // connectService sends the same parameters, and the second received request carries them
        // too.
        ConnectionNet.connectService(url + Params.INTERFACE[19], params, context);
        assertEquals("7", Backend.received(Params.INTERFACE[19]).get(1).params.get("cpId"));

        JSONObject json = ConnectionNet.sendPostRequestByJson(url + "sdk/android/v1/registry/report.json", "{\"a\":\"1\"}", context);
        // The registry report answers with a body code of 401, and the body is still returned.
        assertEquals(401, new JSONObject(json.getString(Params.CONSTVALUE[27])).getInt("code"));
        assertEquals("1", Backend.received("sdk/android/v1/registry/report.json").get(0).json.getString("a"));
        // JSON bodies go as UTF-8, so text beyond ASCII arrives whole
        JSONObject text = new JSONObject().put("a", "林");
        ConnectionNet.connectServiceByVerse(url + "sdk/android/v1/registry/report.json", text, context);
        // The overload with a token sends the same body with an Authorization header added.
        ConnectionNet.connectServiceByVerse(url + "sdk/android/v1/registry/report.json", text, "Bearer t", context);
        assertEquals("林", Backend.received("sdk/android/v1/registry/report.json").get(1).json.getString("a"));
        assertEquals("林", Backend.received("sdk/android/v1/registry/report.json").get(2).json.getString("a"));

        // The overload with only a token sends no body. The answer's data holds a url.
        JSONObject verse = ConnectionNet.connectServiceByVerse(url + "nft-portal/sdk/api/v1/gen/ui", "Bearer t", context);
        assertTrue(new JSONObject(verse.getString(Params.CONSTVALUE[27])).getJSONObject("data").has("url"));
        assertEquals("Bearer t", Backend.received("nft-portal/sdk/api/v1/gen/ui").get(0).headers.get("Authorization"));
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        // An unreachable host and a null URL both give status 400; the first does so even with a
        // null context.
        assertEquals(400, ConnectionNet.connectServiceByGet("http://x/", new HashMap<>(), null).getInt(Params.CONSTVALUE[26]));
        assertEquals(400, ConnectionNet.connectServiceByVerse(null, "t", context).getInt(Params.CONSTVALUE[26]));
        // A missing path gives 404, and the result is a preset string from CONSTVALUE.
        JSONObject missing = ConnectionNet.connectServiceByGet(GameHelp.getUserUrl() + "no/such/path", null, context);
        assertEquals(404, missing.getInt(Params.CONSTVALUE[26]));
        assertEquals(Params.CONSTVALUE[245], missing.getString(Params.CONSTVALUE[27]));
    }
}

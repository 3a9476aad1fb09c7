/*
 * Robolectric tests that drive FaceBookShare through ShareDialog and MessageDialog, whose static
 * hooks decide whether a dialog can show, script the user's answer and record the link shown. Each
 * result given to the game lands in told, and the events the SDK reports are read back from the
 * requests Backend received at the app.json report path.
 */
package com.jaltevia.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.DatabaseUtils;

import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.jaltevia.TestSupport;
import com.jaltevia.callback.ShareCB;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.share.facebook.FaceBookShare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String URL = "https://example.com/invite";
    private Activity activity;
    private final FaceBookShare share = new FaceBookShare();
    /**
     * Every answer of cb in call order: "success", "cancel", or the failure code and message
     * joined by a space, such as "400 cp url is null object".
     */
    private final List<String> told = new ArrayList<>();
    private final ShareCB cb = new ShareCB() {
        @Override
        public void onSuccess() {
            told.add("success");
        }

        @Override
        public void onCancel() {
            told.add("cancel");
        }

        @Override
        public void onFail(int code, String msg) {
            told.add(code + " " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startSdk();
        // Both dialogs start able to show; a test turns one off to reach the canShow failure.
        ShareDialog.setCanShow(true);
        MessageDialog.setCanShow(true);
        share.initShareSDK(activity);
    }

    /** Every event is sent before the next test resets the backend. */
    @After
    public void tearDown() throws Exception {
        // queryNumEntries counts the rows still queued in gs_v2; the wait ends only once the table
        // is empty.
        TestSupport.waitFor(() -> DatabaseUtils.queryNumEntries(
                KarmaSDK.getInstance().getDatabase(activity).getReadableDatabase(), "gs_v2") == 0);
    }

    /** The sorted values of key in the sdkParam of the backend's events with this id. */
    private static List<String> sent(String eventId, String key) {
        List<String> values = new ArrayList<>();
        for (Backend.Request r : Backend.received("sdk/android/v1/data/reports/app.json")) {
            // Only reports of the given event count; a report without an eventId gives "" and
            // never matches.
            if (eventId.equals(r.json.optString("eventId"))) {
                try {
                    // sdkParam is itself a JSON string, so it is parsed again; a key it lacks
                    // yields "".
                    values.add(new JSONObject(r.json.optString("sdkParam")).optString(key));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Uploads finish in no fixed order, so values are sorted: a cancel, a failure and a
        // failure compare as ["1", "2", "2"] whichever arrives first.
        Collections.sort(values);
        return values;
    }

    /**
     * Type 0 goes to ShareDialog: the dialog shows first, choice then scripts what the user did,
     * and only the later onActivityResult with ShareDialog's request code hands that answer to cb.
     */
    private void facebookUserAnswers(Runnable choice) {
        share.shareURL(activity, 0, URL, cb);
        choice.run();
        share.onActivityResult(activity, ShareDialog.REQUEST_CODE, Activity.RESULT_OK, null);
    }

    @Test
    public void aFacebookShareShowsTheLinkAndReportsSuccess() throws Exception {
        facebookUserAnswers(ShareDialog::userShares);
        assertEquals(URL, ShareDialog.getShownLink().toString());
        assertEquals(List.of("success"), told);
        // In the reported events a success is result "0" and the Facebook share type is "0".
        TestSupport.waitFor(() -> sent("sdk_share_end", "result").equals(List.of("0")));
        TestSupport.waitFor(() -> sent("sdk_share_begin", "type").equals(List.of("0")));
    }

    @Test
    public void cancelAndErrorReachTheGameAndTheBackend() throws Exception {
        facebookUserAnswers(ShareDialog::userCancels);
        // The error message holds quotes; cb gets it as given, while the reported message loses
        // them.
        facebookUserAnswers(() -> ShareDialog.userFails("no \"net\""));
        ShareDialog.setCanShow(false);
        share.shareURL(activity, 0, URL, cb);
        assertEquals(List.of("cancel", "400 no \"net\"", "400 ShareDialog canShow return false"), told);
        TestSupport.waitFor(() -> sent("sdk_share_end", "result").equals(List.of("1", "2", "2")));
        // Sorted: the capital S comes first, and the cancel reports its message as "null".
        assertEquals(List.of("ShareDialog canShow return false", "no net", "null"), sent("sdk_share_end", "message"));
    }

    @Test
    public void badUrlsFailAtOnce() throws Exception {
        share.shareURL(activity, 0, null, cb);
        share.shareURL(activity, 1, null, cb);
        share.shareURL(activity, 1, "", cb);
        share.shareURL(activity, 0, "", cb);
        // Four calls but only three immediate failures are expected, matched in order to the first
        // three calls; no non-empty link may have been shown.
        assertEquals("", ShareDialog.getShownLink().toString());
        assertEquals(List.of("400 cp url is null object", "400 cp url is null object", "400 cp url is empty string"), told);
    }

    @Test
    public void messengerCountsTheReturnAsSuccessOnceAndNotAfterAFailure() throws Exception {
        // Type 1 goes to MessageDialog, whose answer comes through onResume: the first resume
        // after showing counts as success, the second adds nothing.
        share.shareURL(activity, 1, URL, cb);
        assertEquals(URL, MessageDialog.getShownLink().toString());
        share.onResume(activity);
        share.onResume(activity);
        assertEquals(List.of("success"), told);

        share.shareURL(activity, 1, null, cb);
        // A resume after a failed share reports no success, nor does the one after the canShow
        // failure.
        share.onResume(activity);
        MessageDialog.setCanShow(false);
        share.shareURL(activity, 1, URL, cb);
        share.onResume(activity);
        assertEquals(List.of("success", "400 cp url is null object", "400 MessageDialog canShow return false"), told);
        TestSupport.waitFor(() -> sent("sdk_share_end", "result").equals(List.of("0", "2", "2")));
    }
}

/*
 * Robolectric tests that run the account jobs through PluginManager, LoginUtils and FaceBookUtils
 * against Backend, the local HTTP server whose routes keep accounts, codes sent and Verse
 * sessions. Every answer reaches the SlgLoginCB set in setUp, which appends it to results; next
 * takes them oldest first, so each test reads answers in the order its calls were made. What the
 * client keeps is read back from shared preferences through saved, and what it sent from
 * Backend.received. Facebook and Google sign-in run as activities Robolectric builds, with the
 * device account set on FacebookSdk, GoogleSignIn and Games.
 */
package com.jaltevia.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.jaltevia.TestSupport;
import com.jaltevia.callback.SlgLoginCB;
import com.jaltevia.core.GameUtils;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Params;
import com.jaltevia.user.acc.FaceBookActivity;
import com.jaltevia.user.acc.FaceBookUtils;
import com.jaltevia.user.acc.GoogleGameServiceActivity;
import com.jaltevia.user.core.CallbackHisoka;
import com.jaltevia.user.core.PluginManager;
import com.jaltevia.user.util.LoginUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;

/** Account jobs 5 to 11; each result reaches the callback, kept as "action code data-or-message". */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Callbacks may arrive on other threads while the test thread polls and removes, hence a
     * copy-on-write list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private PluginManager pm;
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.startSdk();
        context = KarmaSDK.getInstance().getContext();
        pm = PluginManager.getInstance();
        // Each test starts with the login flag cleared, so a later true can only come from that
        // test's own login.
        KarmaSDK.getInstance().setCheckLoginSuc(false);
        CallbackHisoka.getInstance().setSlgLoginCB(new SlgLoginCB() {
            public void onSuccess(String action, String data) { results.add(action + " 200 " + data); }
            public void onFail(String action, int code, String msg) { results.add(action + " " + code + " " + msg); }
        });
    }

    private String next() throws Exception {
        // Blocks until an answer has come in, then takes the oldest; an answer left unread shifts
        // every later check.
        TestSupport.waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    private JSONObject ok(String action) throws Exception {
        String r = next();
        assertTrue(r, r.startsWith(action + " 200 "));
        // The answer is "action 200 data": skipping the action plus 5 characters (space, 200,
        // space) leaves the data, so "login 200 {...}" is cut at index 10.
        return new JSONObject(r.substring(action.length() + 5));
    }

    private void fails(String action, int code) throws Exception {
        String r = next();
        // Only the action and code are checked; the message may be anything.
        assertTrue(r, r.startsWith(action + " " + code + " "));
    }

    private String saved(String key) {
        return GameUtils.getValuefromSP(context, key);
    }

    @Test
    public void guestLoginThenTheSavedTokenLogsIn() throws Exception {
        pm.guestLogin();
        JSONObject account = ok("login");
        String token = account.getString("token");
        // The guest account's token is what the client saves; slgLogin then sends that saved token
        // and Backend answers the same user for it.
        assertEquals(token, saved(Params.CONSTVALUE[12]));
        assertTrue(KarmaSDK.getInstance().isCheckLoginSuc());
        pm.slgLogin();
        assertEquals(account.getString("userId"), ok("slgLogin").getString("userId"));
        assertEquals(token, Backend.received(Params.INTERFACE[6]).get(0).params.get("token"));
        pm.switchShortCode("unknown");
        // Backend has no account for this token, so the switch fails with 401 and the saved token
        // is left as it was.
        fails("login", 401);
        assertEquals(token, saved(Params.CONSTVALUE[12]));
    }

    @Test
    public void aPhoneCodeSwitchesToTheAccountOfThatMobile() throws Exception {
        pm.guestLogin();
        String first = ok("login").getString("token");
        pm.getShortCode("5550100");
        ok("getShortCode");
        // Backend keeps each code under its mobile; the first account has no mobile yet, so the
        // right code binds the mobile to it.
        pm.verifyShortCode(Backend.codes.get("5550100"));
        ok("verifyShortCode");
        // Writes the token key with nothing after the separator, in the key-separator-value form
        // used for the refresh token below; Backend's guest route makes a new account on every
        // call, so the next login is a second user.
        GameUtils.setValueforSP(context, Params.CONSTVALUE[12] + Params.CONSTVALUE[4]);
        pm.guestLogin();
        ok("login");
        pm.getShortCode("5550100");
        ok("getShortCode");
        pm.verifyShortCode("wrong");
        // Backend drops a code only on a match, so after this wrong try the right code still
        // works.
        fails("verifyShortCode", 403);
        pm.verifyShortCode(Backend.codes.get("5550100"));
        String token = ok("verifyShortCode").getString("token");
        // The mobile already belongs to the first account, so verification answers that account's
        // token rather than the caller's.
        assertEquals(first, token);
        pm.switchShortCode(token);
        ok("login");
        assertEquals(first, saved(Params.CONSTVALUE[12]));
    }

    @Test
    public void verseAccountRegistersLogsInAMinorAndBinds() throws Exception {
        // A new email registers and logs in at once; its session token is saved under "token".
        pm.register("a@b.c", "pw");
        JSONObject session = ok("verseLogin");
        assertEquals(session.getString("token"), saved("token"));
        String user = session.getString("userId");
        pm.register("a@b.c", "bad");
        // The same email with another password is refused with 405 instead of creating a second
        // user.
        fails("verseLogin", 405);
        // The code goes to the email; the minor login below is checked against the code kept for
        // that user's account.
        pm.sendCode("a@b.c", 1);
        ok("sendCode");
        pm.verseMinorLogin(user, "wrong");
        fails("verseLogin", 403);
        pm.verseMinorLogin(user, Backend.codes.get("a@b.c"));
        assertEquals(user, ok("verseLogin").getString("userId"));
        pm.verseBind(user, "b7");
        assertEquals("b7", ok("verseBind").getString("bindId"));
    }

    @Test
    public void verseSessionRefreshesItsTokensAndServesTheUser() throws Exception {
        pm.verseGuestLogin();
        JSONObject first = ok("verseLogin");
        pm.tokenLogin();
        JSONObject second = ok("verseLogin");
        // tokenLogin spends the saved refresh token for a new session, so the access token changes
        // and the new refresh token is saved.
        assertNotEquals(first.getString("token"), second.getString("token"));
        assertEquals(second.getString("refreshToken"), saved("refreshToken"));
        // A name with non-ASCII characters must come back unchanged through both set and get.
        pm.setUserName("Rin 林");
        assertEquals("Rin 林", ok("verseSetUserName").getString("username"));
        pm.getVerseUserInfo();
        assertEquals("Rin 林", ok("verseGetUserInfo").getString("username"));
        pm.getCPToken();
        ok("verseGetCPToken");
        pm.requestWebUrl();
        assertTrue(ok("requestWebUrl").has("url"));
        // a refresh token serves once: the used one fails and the saved tokens stay
        GameUtils.setValueforSP(context, "refreshToken" + Params.CONSTVALUE[4] + first.getString("refreshToken"));
        pm.tokenLogin();
        fails("verseLogin", 401);
        assertEquals(second.getString("token"), saved("token"));
    }

    @Test
    public void unbindRemovesTheBoundGoogleId() throws Exception {
        // Switches to the account bound to Google id g1, with the type the Google test binds with;
        // Backend makes that account if none exists.
        LoginUtils.switchUser("Rin", "g1", Params.CONSTVALUE[73], "", null);
        ok(Params.CONSTVALUE[10]);
        assertEquals("g1", CallbackHisoka.getInstance().getCurGoogleUid());
        // Index 1 is refused with 403; index 0 clears the Google id both on the server and in
        // CallbackHisoka.
        pm.unbind(1);
        fails("unbind", 403);
        pm.unbind(0);
        assertEquals("", ok("unbind").getString("google"));
        assertEquals("", CallbackHisoka.getInstance().getCurGoogleUid());
    }

    private Activity start(Class<? extends Activity> type, String action) {
        Intent intent = new Intent(context, type).putExtra(Params.CONSTVALUE[37], "client")
                .putExtra(Params.CONSTVALUE[38], "secret").putExtra(Params.CONSTVALUE[11], action);
        // The client id, secret and action ride as extras; setup takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The Google sign-in screen answers as the Google UI does. */
    private Activity google(String action) {
        Activity activity = start(GoogleGameServiceActivity.class, action);
        ShadowActivity shadow = shadowOf(activity);
        // Runs the main-thread work that setup posted, so the sign-in request has been started
        // before its result is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        return activity;
    }

    /** Binds the device account, switches to a second one, is cancelled without one; each run closes. */
    private void bindSwitchCancel(Function<String, Activity> signIn, Runnable second, Runnable none, String type, String id) throws Exception {
        // Binding needs a logged-in SDK account, so a guest logs in first.
        pm.guestLogin();
        ok("login");
        Activity run = signIn.apply(Params.CONSTVALUE[7]);
        // The bind answer carries the device account's id under the given type, and the sign-in
        // activity closes itself.
        assertEquals(id, ok("bind").getString(type));
        assertTrue(run.isFinishing());
        second.run();
        signIn.apply(Params.CONSTVALUE[10]);
        // Backend has no account for the second id, so switching creates one, and the client saves
        // its token.
        assertEquals(ok("switch").getString("token"), saved(Params.CONSTVALUE[12]));
        none.run();
        run = signIn.apply(Params.CONSTVALUE[7]);
        // With no device account the sign-in is cancelled: bind fails with 999 and the activity
        // still finishes.
        fails("bind", 999);
        assertTrue(run.isFinishing());
    }

    @Test
    public void facebookBindsSwitchesAndCancels() throws Exception {
        FacebookSdk.setDeviceAccount("fb1", "Ann", "t1", "http://pic/ann");
        bindSwitchCancel(a -> start(FaceBookActivity.class, a), () -> FacebookSdk.setDeviceAccount("fb2", "Bo", "t2", null),
                FacebookSdk::clearDeviceAccount, Params.CONSTVALUE[131], "fb1");
    }

    @Test
    public void googleBindsSwitchesAndCancels() throws Exception {
        GoogleSignIn.setDeviceAccount("acc1");
        // acc1 plays as p1, the id the first bind must carry; acc2 as p2 for the switch.
        Games.setPlayer("acc1", "p1", "Rin");
        Games.setPlayer("acc2", "p2", "Kai");
        bindSwitchCancel(this::google, () -> GoogleSignIn.setDeviceAccount("acc2"), GoogleSignIn::clearDeviceAccount, Params.CONSTVALUE[73], "p1");
    }

    private List<Backend.Request> sent() {
        return Backend.received(Params.INTERFACE[10]);
    }

    /**
     * Sets the device account, a current access token holding token, and the profile cached in the
     * KarmaFb_Me file under fb1; an empty me leaves nothing cached.
     */
    private void facebook(String token, String me) {
        FacebookSdk.setDeviceAccount("fb1", "Ann", "t1", "http://pic/ann");
        AccessToken.setCurrentAccessToken(new AccessToken(token, "fb1", null));
        GameUtils.setValueforSPByFile(context, "KarmaFb_Me", "fb1" + Params.CONSTVALUE[4] + me);
    }

    @Test
    public void friendsGoToTheBackendAfterTheCachedOrFetchedProfile() throws Exception {
        facebook("t1", "Old##http://pic/old");
        FacebookSdk.setDeviceFriends("[{\"id\":\"2\",\"name\":\"Bo\"}]");
        FaceBookUtils.queryFriends("u1", "fb1");
        // The friends upload is signed like the pre-registration report; Backend answers 200 only
        // when that sign matches.
        TestSupport.waitFor(() -> sent().size() == 1 && sent().get(0).answer != null);
        assertEquals(200, sent().get(0).answer.getInt("code"));
        assertEquals("Bo", new JSONArray(sent().get(0).json.getString("friends")).getJSONObject(0).getString("name"));
        // A cached profile is used as it is, not replaced by the device account's.
        assertEquals("Old##http://pic/old", GameUtils.getValuefromSpByFile(context, "KarmaFb_Me", "fb1"));
        facebook("t1", "");
        FaceBookUtils.queryFriends("u1", "fb1");
        TestSupport.waitFor(() -> sent().size() == 2);
        // With nothing cached the profile is fetched and saved as name and picture joined by ##.
        assertEquals("Ann##http://pic/ann", GameUtils.getValuefromSpByFile(context, "KarmaFb_Me", "fb1"));
    }

    private long events(String id) {
        return Backend.received(Params.INTERFACE[0]).stream().filter(r -> id.equals(r.json.optString("eventId"))).count();
    }

    @Test
    public void aRefusedMeLetsALaterQuerySendTheFriends() throws Exception {
        // A token other than the device account's t1 has the profile request refused, so this
        // first query sends no friends.
        facebook("stale", "");
        FaceBookUtils.queryFriends("u1", "fb1");
        // Drains the main looper so the refused query has finished before the token is made valid.
        shadowOf(Looper.getMainLooper()).idle();
        facebook("t1", "");
        FaceBookUtils.queryFriends("u1", "fb1");
        TestSupport.waitFor(() -> sent().size() == 1);
    }

    @Test
    public void aGraphErrorRetriesOnceAndThenStops() throws Exception {
        facebook("stale", "Ann##http://pic/ann");
        FaceBookUtils.queryFriends("u1", "fb1");
        // With a profile cached only the friends request runs; under the stale token it fails and
        // is tried once more, giving two begin and two end events.
        TestSupport.waitFor(() -> events("sdk_get_friends_from_facebook_end") == 2);
        // Waits, then drains the main looper, so a third attempt, had one been posted, would be
        // counted below.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events("sdk_get_friends_from_facebook_begin"));
        assertTrue(sent().isEmpty());
    }
}

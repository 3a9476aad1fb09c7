/*
 * Checks CSSDK's customer-service screens after a fresh start. With its own FAQ turned on, FAQ
 * calls start KarmaFaqActivity with a page URL built from the FAQ base, the app id, a mapped
 * section or question id and the device language, while conversations still go to Helpshift. With
 * it off, every screen goes to Helpshift with the user's fields as metadata. It also checks the
 * Helpshift login, the unread count callback, the paying tier taken from the total cost, and a
 * question id mapped differently for another app id. Helpshift records each shown screen in
 * Helpshift.shown, which setUp clears.
 */
package com.jaltevia.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.helpshift.Helpshift;
import com.jaltevia.TestSupport;
import com.jaltevia.bean.DataBean;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CSSDKTest {

    /**
     * Base of every FAQ page URL, served by the local test backend.
     */
    private static final String FAQ = "http://127.0.0.1:18080/faq/";
    private final CSSDK cs = CSSDK.getInstance();
    private Activity game;
    /**
     * One DataBean reused by each test. setUp fills it with the same user, role and cost every
     * time.
     */
    private final DataBean data = new DataBean();
    /**
     * The language query that ends every page URL, taken from the JVM's default locale.
     */
    private final String lang = "?lang=" + Locale.getDefault().getLanguage();

    @Before
    public void setUp() throws Exception {
        game = TestSupport.startSdk();
        Helpshift.shown.clear();
        data.setUserId("u1");
        data.setRoleId("r1");
        data.setRoleName("Hero");
        data.setRoleLevel("9");
        data.setZoneId("z3");
        data.setCreateTime("1700000000000");
        data.setCastleLevel("4");
        data.setTotalCost("50");
    }

    /** The URL of the page the last FAQ call started KarmaFaqActivity with; null if none. */
    private String openedUrl() {
        // Takes the next started intent, so each call uses up one start and a later call sees only
        // later starts.
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(KarmaFaqActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("webviewUrl");
    }

    private Map<String, Object> lastConfig(String screen, String id) {
        // Only the last shown screen is checked, and its screen type and id must match.
        Helpshift.Shown shown = Helpshift.shown.get(Helpshift.shown.size() - 1);
        assertEquals(screen, shown.screen);
        assertEquals(id, shown.id);
        return shown.config;
    }

    @Test
    public void karmaFaqOpensItsPagesAndConversationStaysWithHelpshift() {
        cs.setKarmaAvailable(true);
        cs.showAllFaqs(game, data);
        String url = openedUrl();
        // The page URL is the base, app id 10001 and the all-sections page, then the language.
        assertEquals(FAQ + "10001/allSections.html" + lang, url);
        // Launching the activity with that extra shows a WebView as the content's first child, and
        // it loads exactly that URL.
        KarmaFaqActivity page = Robolectric.buildActivity(KarmaFaqActivity.class,
                new Intent().putExtra("webviewUrl", url)).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Section 1 maps to folder 1001 and question "2" to page 1002, both under the app id.
        cs.showFaqSection(game, 1, data);
        assertEquals(FAQ + "10001/1001/oneSection.html" + lang, openedUrl());
        cs.showSingleFaq(game, "2", data);
        assertEquals(FAQ + "10001/1002.html" + lang, openedUrl());
        // Section 2 and question "121" have no page here, so nothing starts and nothing is shown
        // through Helpshift.
        cs.showFaqSection(game, 2, data);
        cs.showSingleFaq(game, "121", data);
        assertNull(openedUrl());
        assertTrue(Helpshift.shown.isEmpty());

        // Conversations go to Helpshift even with the own FAQ on, with no id.
        cs.showConversation(game, data);
        lastConfig(Helpshift.SCREEN_CONVERSATION, null);
    }

    @Test
    public void withKarmaFaqOffHelpshiftShowsWithTheUsersFields() throws Exception {
        // Helpshift was installed during the start with this app id and domain.
        assertEquals("mythwarspuzzles_platform_android", Helpshift.installedAppId);
        assertEquals("127.0.0.1", Helpshift.installedDomain);
        cs.setKarmaAvailable(false);
        cs.showAllFaqs(game, data);
        Map<?, ?> user = (Map<?, ?>) lastConfig(Helpshift.SCREEN_FAQS, null).get("customMetadata");
        assertEquals("u1", user.get("userId"));
        assertEquals("r1", user.get("roleId"));
        assertEquals("Hero", user.get("roleName"));
        assertEquals("9", user.get("roleLevel"));
        assertEquals("z3", user.get("serverId"));
        assertEquals("4", user.get("castleLevel"));
        // The create time in milliseconds is formatted as local date and time with a US-locale
        // pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(1700000000000L)),
                user.get("roleCreateTime"));
        assertEquals(GameHelp.getAndroidID(game), user.get("androidId"));
        assertEquals(Locale.getDefault().getCountry(), user.get("country"));
        assertEquals(GameHelp.getDeviceCode(), user.get("deviceId"));
        cs.showFaqSection(game, 1, data);
        // With the own FAQ off, section 1 maps to Helpshift section "12", section 2 to an empty
        // id, and question ids pass through unchanged. Nothing starts KarmaFaqActivity.
        lastConfig(Helpshift.SCREEN_FAQ_SECTION, "12");
        cs.showFaqSection(game, 2, data);
        lastConfig(Helpshift.SCREEN_FAQ_SECTION, "");
        cs.showSingleFaq(game, "121", data);
        lastConfig(Helpshift.SCREEN_SINGLE_FAQ, "121");
        assertNull(shadowOf(game).getNextStartedActivity());

        // login reads the logged-in data from the static mDataBean. It is reset afterwards so
        // later tests start with no role.
        KarmaSDK.mDataBean = data;
        try {
            cs.login(game);
            // Helpshift's user id is the role id, not the account id.
            assertEquals("r1", Helpshift.loggedInUser.get("userId"));
        } finally {
            KarmaSDK.mDataBean = null;
        }

        // The count comes back through a callback, possibly later, so the test waits until it
        // carries 3.
        Helpshift.setUnreadMessageCount(3);
        AtomicInteger count = new AtomicInteger(-1);
        cs.getUnReadMsgCount(game, count::set);
        TestSupport.waitFor(() -> count.get() == 3);
    }

    @Test
    public void thePayingTierFollowsTheTotalCost() {
        // 100 gives tier 2, 100.01 and 1000 give 3, and 1000.01 gives 4, so each bound belongs to
        // the lower tier.
        String[][] cases = {{"100", "2"}, {"100.01", "3"}, {"1000", "3"}, {"1000.01", "4"}};
        for (String[] c : cases) {
            data.setTotalCost(c[0]);
            cs.showConversation(game, data);
            Map<String, Object> config = lastConfig(Helpshift.SCREEN_CONVERSATION, null);
            // The tier appears twice: as an Integer in the metadata and as a number-type string
            // among the issue fields.
            assertEquals(c[0], Integer.valueOf(c[1]), ((Map<?, ?>) config.get("customMetadata")).get("paidUser"));
            Map<?, ?> tier = (Map<?, ?>) ((Map<?, ?>) config.get("customIssueFields")).get("payment_tier");
            assertEquals(c[0], c[1], tier.get("value"));
            assertEquals("number", tier.get("type"));
        }
        // A cost that is not a number gives paidUser 1 and no issue fields.
        data.setTotalCost("a lot");
        cs.showConversation(game, data);
        Map<String, Object> config = lastConfig(Helpshift.SCREEN_CONVERSATION, null);
        assertEquals(1, ((Map<?, ?>) config.get("customMetadata")).get("paidUser"));
        assertTrue(((Map<?, ?>) config.get("customIssueFields")).isEmpty());
    }

    @Test
    public void payFaq121BecomesThePayFailPageForApp10002OnChannel40000() {
        cs.setKarmaAvailable(true);
        // The settings object is changed in place and put back in finally, so other tests keep app
        // id 10001.
        Properties settings = GameHelp.loadSettings(game);
        settings.setProperty("AppId", "10002");
        try {
            cs.showSingleFaq(game, "121", data);
            // For app 10002 question "121" opens page 1002, while for app 10001 it opened nothing.
            assertEquals(FAQ + "10002/1002.html" + lang, openedUrl());
        } finally {
            settings.setProperty("AppId", "10001");
        }
    }
}

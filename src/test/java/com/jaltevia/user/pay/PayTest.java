/*
 * Robolectric tests of the Google Play pay path: PluginManager.pay or versePay starts
 * GooglePlayActivity, which the test builds itself, and the purchase runs against BillingClient,
 * whose static fields set the catalogue, the flow's outcome and the purchases held, and record
 * tokens consumed or acknowledged. Each order gets a transId from Backend's order route, and a
 * paid purchase must come back as a pay report with that transId, which Backend decrypts and
 * checks against its signature. The game's answers land in results, while funnel events and the
 * stored pay records show each step.
 */
package com.jaltevia.user.pay;

import static com.jaltevia.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dravavia.mythwarspuzzles.UnityPlayerActivity;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jaltevia.TestSupport;
import com.jaltevia.bean.DataBean;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.callback.PayCB;
import com.jaltevia.callback.VersePayCB;
import com.jaltevia.core.GameHelp;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.Params;
import com.jaltevia.user.core.PluginManager;
import com.jaltevia.user.pay.util.PayUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * ORDER answers hold the transIds; REPORT requests hold, as json, the report Backend
     * decrypted, so the two can be compared.
     */
    private static final String ORDER = "sdk/android/v1/pay/order.json", REPORT = Params.INTERFACE[14];
    private UnityPlayerActivity game;
    private final List<String> results = new CopyOnWriteArrayList<>();

    /**
     * One recorder serves both pay and versePay, writing "success transId", "cancel" or "fail".
     */
    private class Callback implements PayCB, VersePayCB {
        public void onPaySuccess(String transId) { results.add("success " + transId); }
        public void onPayCancel() { results.add("cancel"); }
        public void onPayFail() { results.add("fail"); }
    }

    /** Test code alone: a store flow that pays, carrying the ids the flow was given into the purchase. */
    private static final BillingClient.PurchaseFlow PAYING = (activity, p) -> new Purchase.PurchasesResult(new BillingResult(0, ""),
            Arrays.asList(purchase(p.getSkuDetails().getSku(), "tok" + System.nanoTime(), p.getObfuscatedAccountId(), p.getObfuscatedProfileId())));

    private static Purchase purchase(String sku, String token, String account, String profile) {
        try {
            // putOpt leaves out a null account or profile, so a purchase can carry both ids, the
            // account alone, or none.
            return new Purchase(new JSONObject().put("orderId", "GPA." + token).put("productId", sku).put("purchaseToken", token)
                    .put("purchaseState", 0).put("purchaseTime", 1700000000000L).putOpt("obfuscatedAccountId", account)
                    .putOpt("obfuscatedProfileId", profile).toString(), "sig");
        } catch (Exception e) {
            // JSONException is checked; wrapping it lets purchase be called from the PAYING
            // lambda.
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        game = TestSupport.startSdk();
        GoogleApiAvailability.setPlayServicesAvailable(true);
        // The default flow cancels, so a pay made without PAYING ends in "cancel".
        BillingClient.purchaseFlow = BillingClient.CANCELING_FLOW;
        // BillingClient's state is static and outlives a test, so held purchases and consumed
        // tokens are emptied here.
        BillingClient.heldPurchases.values().forEach(List::clear);
        BillingClient.consumedTokens.clear();
        // Three store products; the backend's product list later picks which of them enter the
        // price list.
        BillingClient.setCatalogue("{\"productId\":\"gem_100\",\"type\":\"inapp\",\"price\":\"$0.99\"}",
                "{\"productId\":\"vip_month\",\"type\":\"subs\",\"price\":\"$4.99\"}",
                "{\"productId\":\"preregist_reward\",\"type\":\"inapp\",\"price\":\"$0.00\"}");
        KarmaSDK.mDataBean = new DataBean();
        KarmaSDK.mDataBean.setUserId("u1");
        KarmaSDK.mDataBean.setRoleId("r1");
        KarmaSDK.mDataBean.setZoneId("z1");
    }

    private UserOrder order(String product) {
        UserOrder o = new UserOrder();
        o.setUserId("u1");
        o.setProductId(product);
        o.setPayType("inapp");
        o.setPayId("p1");
        // A new sdkId per order, so each order's stored pay record is found by its own id.
        o.setSdkId("s" + System.nanoTime());
        o.setCpOrderId("cp1");
        o.setGoodsName("100 gems");
        o.setAmount(0.99);
        o.setCurrency("USD");
        o.setMarkMsg("{\"productSn\":\"sn100\"}");
        o.setRSA_PRIVATE(GameHelp.getSetting("Cdp"));
        o.setRSA_PUBLIC(GameHelp.getSetting("Cep"));
        return o;
    }

    /** The game's pay; Robolectric then runs the activity that it started. */
    private void pay(UserOrder o) {
        PluginManager.getInstance().pay(game, new Callback(), o);
        // Robolectric records the started activity without running it, so it is built from that
        // intent and taken through setup.
        Robolectric.buildActivity(GooglePlayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private String transId(int order) throws Exception {
        // Order answers in arrival order: 0 is the test's first pay, 1 its second.
        return Backend.received(ORDER).get(order).answer.getJSONObject("data").getString("transId");
    }

    private List<JSONObject> funnel(String step) {
        List<JSONObject> out = new ArrayList<>();
        for (Backend.Request r : Backend.received(Params.INTERFACE[0])) {
            if (step.equals(r.json.optString("eventId"))) out.add(r.json);
        }
        return out;
    }

    @Test
    public void payCancelsUnpaidAndReportsAPaidPurchase() throws Exception {
        pay(order("gem_100"));
        // The first pay uses the cancelling flow; each funnel step must then have been reported at
        // least once, in any order.
        waitFor(() -> results.contains("cancel"));
        for (String step : "sdk_pay_init sdk_pay_consume_beforePay sdk_pay_getTransid sdk_pay_querySku sdk_pay_launchUI sdk_pay_handleCallback".split(" ")) {
            waitFor(() -> !funnel(step).isEmpty());
        }

        BillingClient.purchaseFlow = PAYING;
        UserOrder paid = order("gem_100");
        pay(paid);
        waitFor(() -> results.size() == 2 && BillingClient.consumedTokens.size() == 1);
        // The success carries the second order's transId, since the cancelled pay also took one.
        assertEquals("success " + transId(1), results.get(1));
        Backend.Request report = Backend.received(REPORT).get(0);
        // 200 means Backend decrypted the report, verified its signature and knew its transId.
        assertEquals(200, report.answer.getInt("code"));
        assertEquals(transId(1), report.json.getString("transId"));
        // The stored pay record of this sdkId marks its upload done with "1".
        waitFor(() -> "1".equals(KarmaSDK.getInstance().getDatabase(game).getPayInfo(paid.getSdkId()).getUploadResult()));
    }

    @Test
    public void missingPlayServicesCancelsAtOnceAndAnUnknownProductFails() throws Exception {
        GoogleApiAvailability.setPlayServicesAvailable(false);
        PluginManager.getInstance().pay(game, new Callback(), order("gem_100"));
        // Without Play services the pay cancels inside the call, before any wait, and starts no
        // activity.
        assertEquals(Arrays.asList("cancel"), results);
        assertNull(shadowOf(game).getNextStartedActivity());

        GoogleApiAvailability.setPlayServicesAvailable(true);
        // gem_999 is not in the catalogue; versePay starts the same activity, and the run ends in
        // "fail".
        PluginManager.getInstance().versePay(game, new Callback(), order("gem_999"));
        Robolectric.buildActivity(GooglePlayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        waitFor(() -> results.size() == 2 && funnel("sdk_pay_handleCallback").size() == 2);
        assertEquals("fail", results.get(1));
        // The second handleCallback event, this run's, carries failCode "23" in its sdkParam.
        assertEquals("23", new JSONObject(funnel("sdk_pay_handleCallback").get(1).getString("sdkParam")).getString("failCode"));
    }

    /** Robolectric keeps statics between tests: PayUtils starts as in a new process. */
    private static void freshPayUtils() throws Exception {
        // Names must match PayUtils' fields; a renamed one throws NoSuchFieldException and fails
        // the test.
        for (String name : "isQuerying isQueryInappFinish isQuerySubsFinish isCheckUnconsumeFinish".split(" ")) {
            Field f = PayUtils.class.getDeclaredField(name);
            f.setAccessible(true);
            // The fields are static, so the target is null; each flag is reset to false.
            f.setBoolean(null, false);
        }
    }

    @Test
    public void aSubscriptionLeftUnreportedIsReReported() throws Exception {
        freshPayUtils();
        UserOrder o = order("vip_month");
        o.setPayType("subs");
        pay(o);
        waitFor(() -> results.contains("cancel"));
        // A held subscription whose profile id joins the cp order id and this order's sdkId with
        // "#".
        BillingClient.holdPurchase("subs", purchase("vip_month", "tokS", "u1", "cp1#" + o.getSdkId()));
        PayUtils.checkUnConsumeItems(game);
        // A subscription is acknowledged rather than consumed, and its record's upload must reach
        // "1".
        waitFor(() -> BillingClient.acknowledgedTokens.contains("tokS")
                && "1".equals(KarmaSDK.getInstance().getDatabase(game).getPayInfo(o.getSdkId()).getUploadResult()));
        // The report carries the transId of the cancelled pay's order, the only order of this
        // test.
        assertEquals(transId(0), Backend.received(REPORT).get(0).json.getString("transId"));
    }

    @Test
    public void pricesFromTheBackendAndPurchaseRecovery() throws Exception {
        freshPayUtils();
        Backend.setProducts(new JSONArray().put(new JSONObject().put("productSn", "gem_100").put("goodsType", "0"))
                .put(new JSONObject().put("productSn", "vip_month").put("goodsType", "1")));
        PayUtils.initInAppEnvironment(game);
        // The price list must hold exactly the two listed SKUs: preregist_reward is in the store
        // catalogue but not in the backend list, so it stays out.
        waitFor(() -> {
            List<String> skus = new ArrayList<>();
            for (SkuDetails d : KarmaSDK.getInstance().getGooglePriceList()) skus.add(d.getSku());
            return new HashSet<>(skus).equals(new HashSet<>(Arrays.asList("gem_100", "vip_month")));
        });

        // an order paid in the store whose purchase was left unconsumed, with the account id alone
        pay(order("gem_100"));
        waitFor(() -> results.contains("cancel"));
        // Only the account id rides in this purchase, without a profile id.
        BillingClient.holdPurchase("inapp", purchase("gem_100", "tokA", "u1", null));
        PayUtils.checkUnConsumeItems(game);
        waitFor(() -> BillingClient.consumedTokens.contains("tokA"));
        // The recovered purchase is reported against the cancelled pay's order, the only one made
        // here.
        assertEquals(transId(0), Backend.received(REPORT).get(0).json.getString("transId"));

        // A guest login sets the login flag before the reward purchase is held.
        PluginManager.getInstance().guestLogin();
        waitFor(() -> KarmaSDK.getInstance().isCheckLoginSuc());
        // A reward purchase with no ids at all, for the product priced at $0.00.
        BillingClient.holdPurchase("inapp", purchase("preregist_reward", "tokP", null, null));
        PayUtils.onResume();
        waitFor(() -> BillingClient.consumedTokens.contains("tokP"));
        // onResume consumes the held reward and reports it to the registry route, whose sign check
        // answers 200.
        assertEquals(200, Backend.received("sdk/android/v1/registry/report.json").get(0).answer.getInt("code"));
    }
}

// Stand-in for the Play Billing service, which cannot be reached here.
// A store that lives in this process: it connects at once, answers product queries from
// a catalogue set through setCatalogue, lists the purchases held in heldPurchases, and
// runs purchase flows through the purchaseFlow hook, whose default answers USER_CANCELED
// (nothing is paid). Consumed and acknowledged tokens are kept in consumedTokens and
// acknowledgedTokens. Query, consume and acknowledge answers are given on the calling
// thread; a purchase flow ends on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * Keeps the store in static fields shared by every client instance. Unlike Play Billing, no
 * service is bound, and listeners other than the purchase flow's run on the calling thread before
 * the method returns.
 */
public class BillingClient {

    /**
     * Holds only some of Play Billing's response codes: BILLING_UNAVAILABLE, DEVELOPER_ERROR,
     * ERROR and ITEM_ALREADY_OWNED, among others, are missing, so no answer here carries them.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }

    /** Runs the purchase of a product and says how it ended. */
    public interface PurchaseFlow {
        Purchase.PurchasesResult purchase(Activity activity, BillingFlowParams params);
    }

    /** Default purchase flow: the buyer backs out, nothing is bought. */
    public static final PurchaseFlow CANCELING_FLOW = new PurchaseFlow() {
        @Override
        public Purchase.PurchasesResult purchase(Activity activity, BillingFlowParams params) {
            return new Purchase.PurchasesResult(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase canceled by the user"), null);
        }
    };

    /** The hook every launchBillingFlow runs; a test may replace it. */
    public static volatile PurchaseFlow purchaseFlow = CANCELING_FLOW;

    /** The store catalogue that product queries answer from. */
    public static final List<SkuDetails> catalogue = new CopyOnWriteArrayList<>();

    /** Purchases the store holds, by sku type ("inapp", "subs"); empty by default. */
    public static final Map<String, List<Purchase>> heldPurchases = new ConcurrentHashMap<>();

    /** Tokens of the purchases consumed, in order. */
    public static final List<String> consumedTokens = new CopyOnWriteArrayList<>();

    /** Tokens of the purchases acknowledged, in order. */
    public static final List<String> acknowledgedTokens = new CopyOnWriteArrayList<>();

    static {
        heldPurchases.put(SkuType.INAPP, new CopyOnWriteArrayList<Purchase>());
        heldPurchases.put(SkuType.SUBS, new CopyOnWriteArrayList<Purchase>());
    }

    /** Replaces the catalogue with entries built from their SkuDetails JSON. */
    public static void setCatalogue(String... skuDetailsJson) throws JSONException {
        List<SkuDetails> entries = new ArrayList<>();
        for (String json : skuDetailsJson) {
            entries.add(new SkuDetails(json));
        }
        catalogue.clear();
        catalogue.addAll(entries);
    }

    /** Puts a purchase among those the store holds for the given sku type. */
    public static void holdPurchase(String skuType, Purchase purchase) {
        heldList(skuType).add(purchase);
    }

    private static List<Purchase> heldList(String skuType) {
        List<Purchase> list = heldPurchases.get(skuType);
        if (list == null) {
            heldPurchases.putIfAbsent(skuType, new CopyOnWriteArrayList<Purchase>());
            list = heldPurchases.get(skuType);
        }
        return list;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /** Pending purchases need no setup in this store. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports OK at once, and onBillingServiceDisconnected is never called, whereas Play Billing
     * binds a service and reports setup later on the main thread.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Only the subscriptions feature counts as supported here, while Play Billing recognizes
     * further feature types.
     */
    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return ok();
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails entry : catalogue) {
            if (entry.getType().equals(params.getSkuType()) && params.getSkusList().contains(entry.getSku())) {
                found.add(entry);
            }
        }
        listener.onSkuDetailsResponse(ok(), found);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        return new Purchase.PurchasesResult(ok(), new ArrayList<>(heldList(skuType)));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
            return;
        }
        listener.onQueryPurchasesResponse(ok(), new ArrayList<>(heldList(skuType)));
    }

    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final PurchaseFlow flow = purchaseFlow;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult outcome = flow.purchase(activity, params);
                BillingResult result = outcome.getBillingResult();
                List<Purchase> bought = outcome.getPurchasesList();
                if (result.getResponseCode() == BillingResponseCode.OK && bought != null) {
                    SkuDetails sku = params.getSkuDetails();
                    String skuType = sku == null ? SkuType.INAPP : sku.getType();
                    for (Purchase purchase : bought) {
                        holdPurchase(skuType, purchase);
                    }
                }
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result, bought);
                }
            }
        });
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        if (!ready) {
            listener.onConsumeResponse(disconnected(), token);
            return;
        }
        boolean removed = false;
        synchronized (BillingClient.class) {
            for (List<Purchase> list : heldPurchases.values()) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseToken().equals(token)) {
                        list.remove(purchase);
                        removed = true;
                    }
                }
            }
        }
        if (!removed) {
            listener.onConsumeResponse(
                    new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase held for token " + token), token);
            return;
        }
        consumedTokens.add(token);
        listener.onConsumeResponse(ok(), token);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        String token = params.getPurchaseToken();
        if (!ready) {
            listener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        boolean marked = false;
        synchronized (BillingClient.class) {
            for (List<Purchase> list : heldPurchases.values()) {
                for (int i = 0; i < list.size(); i++) {
                    Purchase purchase = list.get(i);
                    if (purchase.getPurchaseToken().equals(token)) {
                        list.set(i, purchase.acknowledgedCopy());
                        marked = true;
                    }
                }
            }
        }
        if (!marked) {
            listener.onAcknowledgePurchaseResponse(
                    new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase held for token " + token));
            return;
        }
        acknowledgedTokens.add(token);
        listener.onAcknowledgePurchaseResponse(ok());
    }
}

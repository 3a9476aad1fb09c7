// Stand-in for the Play Billing service, which cannot be reached here.
// Answer to BillingClient.querySkuDetailsAsync: the matching catalogue entries.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

// Stand-in for the Play Billing service, which cannot be reached here.
// Answer to BillingClient.consumeAsync, with the token that was asked for.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

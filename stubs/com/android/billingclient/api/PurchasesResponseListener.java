// Stand-in for the Play Billing service, which cannot be reached here.
// Answer to BillingClient.queryPurchasesAsync: the purchases the store holds.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}

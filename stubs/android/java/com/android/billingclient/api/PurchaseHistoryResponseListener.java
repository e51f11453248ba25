// Stand-in for the Google Play billing library (com.android.billingclient.api), not the real client:
// a callback interface of BillingClient (see BillingClient.java).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list);
}

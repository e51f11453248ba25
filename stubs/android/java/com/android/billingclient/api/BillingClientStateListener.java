// Stand-in for the Google Play billing library (com.android.billingclient.api), not the real client:
// a callback interface of BillingClient (see BillingClient.java).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}

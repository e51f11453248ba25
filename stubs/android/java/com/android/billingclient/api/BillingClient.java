// Stand-in for the Google Play billing library (com.android.billingclient.api), not the real client.
// It answers as a device without Google Play billing: startConnection reports BILLING_UNAVAILABLE,
// queries find nothing, launchBillingFlow fails, nothing is ever paid.
//
// TEST-ONLY HOOK: the static fields testProducts and testOwned. Only test code may set them; the app
// and the start command never do. A test that sets testProducts (product id -> formatted price)
// makes billing connect and offer those products; launchBillingFlow then pays at once: one
// PURCHASED Purchase for the launched products (orderId "GPA.TEST-n", purchaseToken "test-token-n",
// signature "test-signature") reaches the PurchasesUpdatedListener on the main looper and stays in
// testOwned until consumed. All callbacks run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** TEST ONLY: null (always, outside tests) = no Play billing on this device. */
    public static Map<String, String> testProducts;
    /** TEST ONLY: owned, unconsumed purchases (test mode); a test may add new Purchase(json, signature). */
    public static final List<Purchase> testOwned = Collections.synchronizedList(new ArrayList<>());
    private static int paidCount;

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingResult result() {
        return isReady() ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "Google Play billing is not available on this device");
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = testProducts != null;
        BillingResult r = result();
        main.post(() -> stateListener.onBillingSetupFinished(r));
    }

    /** Connected while the test-only hook is set; always false outside tests. */
    public boolean isReady() {
        return ready && testProducts != null;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        Map<String, String> offered = testProducts;
        if (isReady() && offered != null) {
            for (QueryProductDetailsParams.Product p : params.products) {
                String price = offered.get(p.productId);
                if (price != null) found.add(new ProductDetails(p.productId, p.productType, price));
            }
        }
        BillingResult r = result();
        main.post(() -> l.onProductDetailsResponse(r, found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = result();
        List<Purchase> paid = null;
        if (isReady()) {
            try {
                JSONArray ids = new JSONArray();
                boolean subs = false;
                for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
                    ids.put(p.productDetails.getProductId());
                    subs |= ProductType.SUBS.equals(p.productDetails.getProductType());
                }
                int n = ++paidCount;
                JSONObject json = new JSONObject().put("orderId", "GPA.TEST-" + n)
                        .put("packageName", activity.getPackageName()).put("productIds", ids)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", "test-token-" + n).put("autoRenewing", subs).put("acknowledged", false);
                Purchase purchase = new Purchase(json.toString(), "test-signature");
                testOwned.add(purchase);
                paid = Collections.singletonList(purchase);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        List<Purchase> delivered = paid;
        main.post(() -> listener.onPurchasesUpdated(r, delivered));
        return r;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        BillingResult r = !isReady() ? result()
                : testOwned.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken())) ? result()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> l.onConsumeResponse(r, params.getPurchaseToken()));
    }

    /** Owned purchases of the type: subscriptions are the auto-renewing ones. */
    private List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        if (isReady()) {
            synchronized (testOwned) {
                for (Purchase p : testOwned) {
                    if (p.isAutoRenewing() == ProductType.SUBS.equals(productType)) list.add(p);
                }
            }
        }
        return list;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        BillingResult r = result();
        List<Purchase> list = owned(params.productType);
        main.post(() -> l.onQueryPurchasesResponse(r, list));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        BillingResult r = result();
        List<PurchaseHistoryRecord> list = null;
        if (isReady()) {
            list = new ArrayList<>();
            for (Purchase p : owned(params.productType)) list.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
        }
        List<PurchaseHistoryRecord> records = list;
        main.post(() -> l.onPurchaseHistoryResponse(r, records));
    }
}

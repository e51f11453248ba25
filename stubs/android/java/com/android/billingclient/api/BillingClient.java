// Stand-in for the Google Play billing library (com.android.billingclient.api), not the real client.
// It answers as a device without Google Play billing: startConnection reports BILLING_UNAVAILABLE,
// queries find nothing, launchBillingFlow fails, nothing is ever paid.
//
// The store it reaches is `store`, null here: no Play store on this device. Only test code installs
// one (a store that sells and pays); the app and the start command never do. All callbacks run on
// the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** The Play store this device reaches: null, so billing is unavailable. Only tests set one. */
    public static Store store;

    /** What billing asks of the Play store. */
    public interface Store {
        /** The formatted price of a product the store sells, or null. */
        String price(String productId);

        /** Pays for the products at once; the purchase stays owned until consumed. */
        Purchase pay(Activity activity, List<String> productIds, boolean subs);

        /** Owned, unconsumed purchases. */
        List<Purchase> owned();
    }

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
        ready = store != null;
        BillingResult r = result();
        main.post(() -> stateListener.onBillingSetupFinished(r));
    }

    /** Connected to a store; never here, where there is none. */
    public boolean isReady() {
        return ready && store != null;
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        if (isReady()) {
            for (QueryProductDetailsParams.Product p : params.products) {
                String price = store.price(p.productId);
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
            List<String> ids = new ArrayList<>();
            boolean subs = false;
            for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
                ids.add(p.productDetails.getProductId());
                subs |= ProductType.SUBS.equals(p.productDetails.getProductType());
            }
            paid = Collections.singletonList(store.pay(activity, ids, subs));
        }
        List<Purchase> delivered = paid;
        main.post(() -> listener.onPurchasesUpdated(r, delivered));
        return r;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        BillingResult r = !isReady() ? result()
                : store.owned().removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken())) ? result()
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> l.onConsumeResponse(r, params.getPurchaseToken()));
    }

    /** Owned purchases of the type: subscriptions are the auto-renewing ones. */
    private List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        if (isReady()) {
            for (Purchase p : store.owned()) {
                if (p.isAutoRenewing() == ProductType.SUBS.equals(productType)) list.add(p);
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

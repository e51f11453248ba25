/*
 * Wraps the Play Billing client as one shared manager that looks up an in-app product, launches
 * its purchase flow, reports the server check of the result and consumes the purchase. Store
 * results arrive in onPurchasesUpdated, which writes each purchase token into the locally cached
 * order keyed by "Google" plus the first product id and then passes the list to the one registered
 * BillingUpdatesListener. handlePurchase takes a purchased item through dealPaySuccess, which
 * notifies the server with the signed purchase JSON and then consumes it or logs the failure.
 * Every client call goes through executeServiceRequest, which runs the call at once while
 * connected and otherwise only after startServiceConnection succeeds. The activity, the listener
 * and the connection flag are shared by all callers.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.OrderCache;
import com.dropbox.mfsdk.mfevent.FBAppsflyer;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.utils.OrderCacheManager;
import com.dropbox.mfsdk.utils.SDKLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;

public class BillingManagerNew implements PurchasesUpdatedListener {

    private final static String TAG = "BillingManager";
    /**
     * The single shared instance; getInstance replaces it whenever it or mActivity is null.
     */
    private static BillingManagerNew mBillingManager;
    /**
     * Static activity used to launch the billing flow and as the Context for every order-cache
     * read and write; destroy clears it, and that makes the next getInstance build a new manager.
     */
    private static Activity mActivity;
    /**
     * Purchases passed to handlePurchase, kept once each by equals; cleared each time a purchases
     * query returns.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    private BillingClient mBillingClient;
    /**
     * Set true only by a successful setup and false on disconnect; executeServiceRequest reads it
     * to choose between running a call and reconnecting first.
     */
    private boolean mIsServiceConnected;
    private BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Tokens whose consume returned OK, created on the first consumeAsync call; consumeAsync
     * returns early for any token already in it.
     */
    private Set<String> mTokensToBeConsumed;
    public static final int BILLING_MANAGER_NOT_INITIALIZED = -1;
    /**
     * Last setup response code, or -1 until the first setup callback arrives.
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Builds the client with this manager as its purchase listener and with pending purchases
     * enabled, and overwrites the static activity; no connection is opened here, because the first
     * service request opens it.
     */
    public BillingManagerNew(final Activity activity) {
        SDKLogger.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        SDKLogger.d(TAG, "Starting setup.");
    }

    /**
     * Returns the cached manager unless there is none or destroy has cleared the activity, in
     * which case a new manager and client are built for the given activity. A cached manager keeps
     * its first activity even when a different one is passed.
     */
    public static BillingManagerNew getInstance(final Activity activity) {
        if (mBillingManager == null || mActivity == null) {
            mBillingManager = new BillingManagerNew(activity);
        }
        return mBillingManager;
    }

    public static BillingManagerNew getManager() {
        return mBillingManager;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Receives results from the purchase flow and from both purchase queries. On OK the token
        // is stored before the list reaches the listener, so later steps find it in the cache; for
        // product "gem_100" the key is "Googlegem_100". Only the first product of each purchase is
        // used for the key.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                list != null) {
            SDKLogger.i(TAG, "onPurchasesUpdated() - chasesSize:" + list.size());
            for (Purchase purchase : list) {
                OrderCache orderCache = OrderCacheManager.readOrderInfo(mActivity, "Google" + purchase.getProducts().get(0));
                if (orderCache != null) {
                    orderCache.setToken(purchase.getPurchaseToken());
                    OrderCacheManager.writeOrderInfo(mActivity, "Google" + purchase.getProducts().get(0), orderCache);
                    SDKLogger.i(TAG, "WriteOrderToken :" + orderCache.toString());
                }
            }
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasesUpdated(list);
            }
        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.USER_CANCELED) {
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onError(billingResult.getResponseCode(), "user cancelled");
            }
            SDKLogger.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An owned item that was never consumed blocks a new purchase; re-querying owned
            // in-app purchases sends them back into this method through onQueryPurchasesFinished
            // with the query's own result code.
            queryPurchases();
        } else {
            SDKLogger.i(TAG, "onPurchasesUpdated() got unknown responseCode: " + billingResult.getResponseCode());
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Returns the static instance rather than this; the two are the same object when the manager
     * came from getInstance, which is what allows chaining such as
     * getInstance(a).setBillingUpdatesListener(l).googleBilling(sku).
     */
    public BillingManagerNew setBillingUpdatesListener(BillingUpdatesListener billingUpdatesListener) {
        mBillingUpdatesListener = billingUpdatesListener;
        return mBillingManager;
    }

    /**
     * Queries details for one in-app product and launches the purchase flow only if the store
     * answers OK with at least one entry; other answers go to onError. The purchase outcome comes
     * later through onPurchasesUpdated.
     */
    public void googleBilling(final String sku) {
        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        queryProductDetailsAsync(BillingClient.ProductType.INAPP, skuList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                    initiatePurchaseFlow(productDetailsList);
                } else {
                    mBillingUpdatesListener.onError(billingResult.getResponseCode(), "Unavailable item or device dose not support google billing.");
                }
            }
        });
    }

    /**
     * Builds one ProductDetailsParams per product and launches the flow on the static activity;
     * the call waits for a connection if the service is down.
     */
    public void initiatePurchaseFlow(final List<ProductDetails> productDetailsList) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                for (ProductDetails productDetails : productDetailsList) {
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                }
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        });
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Ends the connection and drops the client and the static activity only when the client
     * reports ready; clearing the activity makes the next getInstance create a fresh manager.
     */
    public void destroy() {
        SDKLogger.d(TAG, "Destroying the manager.");

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
            mActivity = null;
        }
    }

    /**
     * Turns each id, with the given product type, into one details query and hands the store's
     * answer unchanged to the caller's listener after logging the count.
     */
    public void queryProductDetailsAsync(final @BillingClient.ProductType String itemType, final List<String> skuList, final ProductDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SDKLogger.i(TAG, "StartQueryProductDetail");
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                for (String pId : skuList) {
                    QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductId(pId).setProductType(itemType).build();
                    products.add(product);
                }
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
                mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        SDKLogger.i(TAG, "QueryProductDetailResponse:" + productDetailsList.size());
                        listener.onProductDetailsResponse(billingResult, productDetailsList);
                    }
                });
            }
        });
    }

    /**
     * Consumes a purchase so the product can be bought again, then unlocks, saves and removes the
     * cached order for purchaseId and reports onConsumeFinished. A token enters
     * mTokensToBeConsumed only in the OK callback, and a later call with that token returns
     * without any listener callback.
     */
    public void consumeAsync(final ConsumeParams consumeParams, final String purchaseId) {
        if (mTokensToBeConsumed == null) {
            // On the very first call the set is only created, so the token is never checked and
            // the consume goes ahead.
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(consumeParams.getPurchaseToken())) {
            SDKLogger.i(TAG, "ConsumeAsync : Token was already scheduled to be consumed - skipping...");
            return;
        }
        ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mTokensToBeConsumed.add(consumeParams.getPurchaseToken());
                    OrderCache orderCache = OrderCacheManager.readOrderInfo(mActivity, "Google" + purchaseId);
                    if (orderCache != null) {
                        orderCache.setLock(false);
                        OrderCacheManager.writeOrderInfo(mActivity, "Google" + purchaseId, orderCache);
                        OrderCacheManager.removeOrderInfo(mActivity, "Google" + purchaseId);
                        SDKLogger.i(TAG, "Removed purchase :" + purchaseId);
                    }
                    if (mBillingUpdatesListener != null) {
                        // The third argument here is the product id used as the cache key, whereas
                        // dealPaySuccess passes the store order id for auto-renewing purchases.
                        mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode(), purchaseId);
                    }
                } else {
                    mBillingUpdatesListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SDKLogger.i(TAG, "ConsumeAsync start");
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Keeps the purchase once and forwards it with extInfoString, which dealPaySuccess uses as the
     * local order id; only a PURCHASED state goes further, so a pending purchase is just recorded.
     */
    public void handlePurchase(final Purchase purchase, final String extInfoString) {
        SDKLogger.d(TAG, "HandlePurchase : Got a purchase: " + purchase);
        if (!mPurchases.contains(purchase)) {
            mPurchases.add(purchase);
        }
        verifyValidDate(purchase, extInfoString);
    }

    private void verifyValidDate(final Purchase purchase, final String extInfoString) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // The purchase time is epoch milliseconds, formatted in the device's default locale
            // for the log only.
            SDKLogger.i(TAG, "chaseTime: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(purchase.getPurchaseTime())));
            SDKLogger.i(TAG, "Start deal pay success");
            dealPaySuccess(purchase, extInfoString);
        }
    }

    /**
     * Picks a path from the cached order: a missing entry is reported to the log service as 21003;
     * an entry already notified is only consumed again; an entry whose uuid differs from the
     * current user id is left untouched; any other entry triggers a server notification with the
     * purchase JSON and signature.
     */
    private void dealPaySuccess(final Purchase purchase, final String localOrderId) {
        final OrderCache orderCache = OrderCacheManager.readOrderInfo(mActivity, "Google" + purchase.getProducts().get(0));
        if (orderCache == null) {
            uploadLog(purchase, localOrderId, 21003, "Cache missing");
            return;
        }
        if (orderCache.isNotified()) {
            SDKLogger.i(TAG, "Order info has notified...");
            consumePurchase(purchase);
            return;
        }
        if (!orderCache.getUuid().equals(MFContext.UID)) {
            SDKLogger.e(TAG, "Different user");
            return;
        }
        ApiService.googleNotify(purchase.getOriginalJson(), purchase.getSignature(), localOrderId, new IResponse() {
            @Override
            public void onSuccess(String data) {
                // Only the exact reply "ok" counts as success; any other reply reports 21001 to
                // the listener and to the log service, and the notified flag stays false.
                if (data.equals("ok")) {
                    orderCache.setNotified(true);
                    // Auto-renewing purchases are not consumed; the listener gets
                    // onConsumeFinished at once with an empty token and the store order id.
                    if (purchase.isAutoRenewing()) {
                        mBillingUpdatesListener.onConsumeFinished("", BillingClient.BillingResponseCode.OK, purchase.getOrderId());
                    } else {
                        consumePurchase(purchase);
                    }
                    // The cached price string, for example "4.99", is parsed to 4.99 for the
                    // payment event logged with localOrderId; a price that does not parse throws
                    // here, before onVerifySuccess and before the cache write below.
                    double price = Double.parseDouble(orderCache.getPrice());
                    //AF充值事件
                    FBAppsflyer.getInstance().payEvent(mActivity, localOrderId, price);
                    SDKLogger.i(TAG, "DealPaySuccess");
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onVerifySuccess(JSONObject.toJSONString(orderCache));
                    }
                } else {
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onError(21001, "Notify order failure");
                    }
                    uploadLog(purchase, localOrderId, 21001, "Notify order failed");
                }
                // Runs after both branches, so the notified flag set on "ok" is saved and a later
                // call for the same item takes the consume-only path.
                OrderCacheManager.writeOrderInfo(mActivity, "Google" + purchase.getProducts().get(0), orderCache);
                SDKLogger.i("WriteOrderNotified", orderCache.toString());
            }

            @Override
            public void onFailed(int err, String msg) {
                super.onFailed(err, msg);
                SDKLogger.i(TAG, "DealPayFailed code: " + err + " message: " + msg);
                uploadLog(purchase, localOrderId, err, "Deal pay failed");
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    /**
     * Builds the consume request from the purchase token and uses the first product id as the
     * order-cache key suffix.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        consumeAsync(consumeParams, purchase.getProducts().get(0));
    }

    /**
     * Returns the purchase JSON with a developerPayload field set to extInfoString, or the input
     * string unchanged if it does not parse as JSON.
     */
    private String addPayload(String originalJson, String extInfoString) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(originalJson);
            jsonObject.put("developerPayload", extInfoString);
            originalJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return originalJson;
    }

    /**
     * Sends the purchase JSON, store order id, price kept in MFContext, local order id, purchase
     * time and the error code and message to the server log endpoint. When the reply parses with
     * messageCode 10000 and the purchase is not yet acknowledged, it is consumed; parse errors and
     * request failures are only logged.
     */
    private void uploadLog(final Purchase purchase, final String extInfoString, int err, String msg) {
        String originJson = purchase.getOriginalJson();
        long purchaseTime = purchase.getPurchaseTime();
        ApiService.Log(originJson, purchase.getOrderId(), MFContext.PRODUCT_PRICE, extInfoString, purchaseTime, err, msg, new IResponse() {
            @Override
            public void onSuccess(String data) {
                try {
                    BaseResponse<String> baseResponse = JSONObject.parseObject(data, new TypeReference<BaseResponse<String>>() {
                    });
                    if (baseResponse.messageCode == 10000) {
                        SDKLogger.i(TAG, "Upload onSuccess : " + data);
                        if (!purchase.isAcknowledged()) {
                            consumePurchase(purchase);
                        }
                    }
                } catch (Exception e) {
                    SDKLogger.e(TAG, e.getMessage());
                }
            }

            @Override
            public void onFailed(int err, String msg) {
                SDKLogger.e(TAG, msg);
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
    }
    /**
     * Clears the remembered purchases, then replays the query result through onPurchasesUpdated so
     * owned items reach the listener the same way new purchases do.
     */
    private void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases) {
        mPurchases.clear();
        onPurchasesUpdated(result, purchases);
    }

    /**
     * Asks the current client whether subscriptions are supported; any non-OK code is logged and
     * gives false.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            SDKLogger.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Queries in-app purchases the store still lists as owned, that is bought and not yet
     * consumed, and passes them on through onQueryPurchasesFinished.
     */
    public void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        SDKLogger.i(TAG, "Querying purchasesResult code: " + billingResult.getResponseCode() + " res: " + list.size());
                        onQueryPurchasesFinished(billingResult, list);
                    }
                });
            }
        });
    }

    /**
     * Fetches in-app purchase history and rebuilds a Purchase from each record's JSON and
     * signature, dropping records that fail to parse, before sending them through
     * onPurchasesUpdated; a non-OK result or null list produces no callback.
     */
    public void queryPurchasesHistory() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            List<Purchase> purchases = new ArrayList<>();
                            for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                                try {
                                    purchases.add(new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature()));
                                } catch (JSONException e) {
                                    SDKLogger.e("Purchase JSONException", e.getMessage());
                                }
                            }
                            onPurchasesUpdated(billingResult, purchases);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the connection; on OK it marks the manager connected, tells the listener and then runs
     * the waiting request. On failure the error goes to the listener and the request is dropped.
     * The response code is stored in both cases.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                SDKLogger.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    SDKLogger.i(TAG, "Setup OK");
                    mIsServiceConnected = true;
                    SDKLogger.i(TAG, BillingManagerNew.this.mBillingUpdatesListener == null ? "Listener is null true" : "Listener is null false");
                    // Called with no null check, so a listener has to be set before the first
                    // request that opens a connection.
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    if (executeOnSuccess != null) {
                        SDKLogger.i(TAG, "Start execute runnable");
                        executeOnSuccess.run();
                    }
                } else {
                    SDKLogger.i(TAG, "Setup failed");
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
                mBillingClientResponseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is reset; the next request reconnects through
                // executeServiceRequest.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Runs a client call directly while connected; otherwise it becomes the success callback of a
     * new connection attempt and is never run if setup fails.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        /**
         * For auto-renewing purchases token is empty and purchasedId holds the store order id;
         * after a consume it holds the product id.
         */
        void onConsumeFinished(String token, int result, String purchasedId);

        void onVerifySuccess(String resultMessage);

        void onBillingClientSetupFinished();

        void onError(int code, String msg);
    }

    public interface ServiceConnectedListener {
        void onServiceConnected(int result);
    }
}

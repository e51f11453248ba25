/*
 * Hosts one Play purchase on a blank full-window layout that takes every touch and carries a
 * progress spinner. onCreate reads the product id and extra data from the intent, writes a locked
 * order entry under "Google" plus the sku with the current user id, price and time, then registers
 * its listener on the shared billing manager and starts the purchase. The listener passes results
 * to the SDK's global listener: updated purchases are forwarded and show the spinner, a verified
 * payment reports success and closes, and any error reports failure, deletes the cached order and
 * closes.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.OrderCache;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.utils.OrderCacheManager;
import com.dropbox.mfsdk.utils.SDKLogger;

import java.util.Date;
import java.util.List;

public class GPBridgeActivity extends Activity {

    private ProgressBar progressBar;
    private String sku;
    /**
     * The manager holds only the last listener set, so a later bridge activity replaces this one;
     * callbacks use this activity's sku and finish().
     */
    private final BillingManagerNew.BillingUpdatesListener billingUpdatesListener = new BillingManagerNew.BillingUpdatesListener() {
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for (Purchase purchase : purchases) {
                MF.mfContext.imfListener.onPurchasesUpdate(purchase);
            }
            // The spinner stays visible until onVerifySuccess or onError hides it and finishes the
            // activity.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onConsumeFinished(String token, int result, String purchasedId) {

        }

        @Override
        public void onVerifySuccess(String resultMessage) {
            MF.mfContext.imfListener.onSuccess(IMFListener.PAY, resultMessage);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            finish();
        }

        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onError(int code, String msg) {
            MF.mfContext.imfListener.onFailed(IMFListener.PAY, code, msg);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // Uses the same key onCreate wrote, so for sku "gem_100" the entry "Googlegem_100" is
            // unlocked, saved and then removed.
            OrderCache orderCache = OrderCacheManager.readOrderInfo(GPBridgeActivity.this, "Google" + sku);
            if (orderCache != null) {
                orderCache.setLock(false);
                OrderCacheManager.writeOrderInfo(GPBridgeActivity.this, "Google" + sku, orderCache);
                OrderCacheManager.removeOrderInfo(GPBridgeActivity.this, "Google" + sku);
                SDKLogger.i("GPBridgeActivity", "Removed purchase :" + sku);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundDrawable(null);
        progressBar = new ProgressBar(this);
        linearLayout.addView(progressBar);
        progressBar.setVisibility(View.GONE);
        // Returning true claims every touch on the layout, so taps during the purchase do nothing.
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setContentView(linearLayout);
        sku = getIntent().getStringExtra("sku");
        // PayCenterView passes the pay request's extInfo (handed back by the pay page) as "extraData"; it is also
        // the local order id handed to handlePurchase. The price is the one MF.OpenPayCenter kept.
        String extInfo = getIntent().getStringExtra("extraData");
        String price = MFContext.PRODUCT_PRICE;
        String orderId = extInfo;
        Date date = new Date();
        // The uuid records the current user, and dealPaySuccess later skips an entry whose uuid
        // differs from the user id at that time. A missing or empty extInfo is stored as a
        // placeholder text, while orderId keeps the raw value.
        OrderCache orderCache = new OrderCache.Builder()
                .setExtInfo(extInfo != null && !extInfo.isEmpty() ? extInfo : "null or empty")
                .setCreateTime(date.getTime())
                .setCreateTimeString(date.toString())
                .setOrderTime(date.getTime())
                .setOrderTimeString(date.toString())
                .setOrderId(orderId)
                .setUuid(MFContext.UID)
                .setChannel("Google")
                .setPrice(price)
                .setLock(true)
                .build();
        // Written before billing starts so that onPurchasesUpdated and dealPaySuccess can find the
        // entry under this key.
        OrderCacheManager.writeOrderInfo(this, "Google" + sku, orderCache);
        SDKLogger.i("WriteOrderCache", orderCache.toString());
        // The listener has to be set before googleBilling, because a successful connection setup
        // calls it without a null check.
        BillingManagerNew.getInstance(this).setBillingUpdatesListener(billingUpdatesListener).googleBilling(sku);
    }
    @Override
    protected void onResume() {
        super.onResume();
        SDKLogger.i("GPBridgeActivity", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKLogger.i("GPBridgeActivity", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKLogger.i("GPBridgeActivity", "onDestroy");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SDKLogger.i("GPBridgeActivity", "onBackPressed");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        SDKLogger.i("GPBridgeActivity", "onKey" + keyCode);
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Callbacks close the activity through this override, which also calls MF.hideNav on this
     * activity after finishing.
     */
    @Override
    public void finish() {
        super.finish();
        MF.hideNav(this);
    }
}

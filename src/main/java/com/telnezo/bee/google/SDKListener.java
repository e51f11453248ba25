/*
 * Game-side activity listener. onCreate builds the platform proxy, wraps it in the event proxy and
 * starts the client log recorder, then initializes MFSdk with mfListener. mfListener turns MF's
 * function ids into sdkProxy calls. It records login state in PlatformProxy.LoginCode: 1 on INIT
 * or SWITCH success, 2 when the login page is left. For purchases MF reports, the listener
 * verifies each one with the order id cached when the order was placed. The static purchase
 * listener passes each owned pre-registration purchase on to the game.
 */
package com.telnezo.bee.google;

import android.app.Activity;
import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.cydetix.sdk.ActivityListener;
import com.cydetix.sdk.SDKWrapper;
import com.cydetix.utils.Debug;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.OrderCache;
import com.dropbox.mfsdk.google.BillingManagerNew;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.utils.OrderCacheManager;

import java.util.List;

/**
 * 游戏的 Activity 监听器（manifest meta-data "listener.*" 指定，SDKWrapper 加载）：
 * 建立两个代理，启动客户端日志，初始化 MF SDK，并把 MF 的回调转给 Unity。
 */
public class SDKListener extends ActivityListener {
    /**
     * Channel name given to both proxies.
     */
    private static final String CHANNEL = "google";

    /**
     * 预注册奖励：MF.initiateExtInfo 查到的每个已拥有的购买都交给它，回传 Unity。
     */
    public static final BillingManagerNew.BillingUpdatesListener purchase = new BillingManagerNew.BillingUpdatesListener() {
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for (Purchase p : purchases) {
                // Goes through SDKWrapper's current listener because this field is static and
                // cannot reach an instance's sdkProxy.
                SDKWrapper.GetInstance().getListener().getSdkProxy().OnReceivePreRegisterResult(p.getOrderId(), p.getPurchaseToken(), p.getSignature());
            }
        }

        @Override
        public void onConsumeFinished(String token, int result, String purchasedId) {
            Debug.Info("预注册 消耗完成: " + purchasedId + " " + result);
        }

        @Override
        public void onVerifySuccess(String resultMessage) {
            Debug.Info("预注册 验证成功: " + resultMessage);
        }

        @Override
        public void onBillingClientSetupFinished() {
        }

        @Override
        public void onError(int code, String msg) {
            Debug.Error("预注册 查询失败: " + code + " " + msg);
        }
    };

    private final IMFListener mfListener = new IMFListener() {
        @Override
        public void onQuit(int functionId, String errorMsg) {
            switch (functionId) {
                case SWITCH: // 离开登录页，没有登录
                    // State 2 lets the game tell a cancelled switch from a signed-in state (1).
                    PlatformProxy.LoginCode = 2;
                    sdkProxy.onSwitchAccountCancel(errorMsg);
                    break;
                case BANNED:
                    // A banned account is reported as an exit with result 1 and the message.
                    sdkProxy.onExitResult(1, errorMsg);
                    break;
                default:
                    Debug.Info("MF onQuit " + functionId + " " + errorMsg);
            }
        }

        @Override
        public void onSuccess(int functionId, String data) {
            switch (functionId) {
                case INIT:
                    // INIT and SWITCH successes both store the user JSON in LoginMessage before
                    // notifying, so later readers see the current account.
                    PlatformProxy.LoginCode = 1;
                    PlatformProxy.LoginMessage = data;
                    sdkProxy.onInitResult(1, data);
                    break;
                case SWITCH:
                    PlatformProxy.LoginCode = 1;
                    PlatformProxy.LoginMessage = data;
                    sdkProxy.onSwitchAccountSuccess(data);
                    break;
                case PAY:
                    // A successful payment passes code 0 along with the data.
                    sdkProxy.onPayResult(1, data, 0);
                    break;
                case BIND:
                    sdkProxy.onBindAccount(1, data);
                    break;
                default:
                    Debug.Info("MF onSuccess " + functionId + " " + data);
            }
        }

        @Override
        public void onFailed(int functionId, int code, String errorMsg) {
            switch (functionId) {
                case INIT:
                    sdkProxy.onInitResult(0, errorMsg);
                    break;
                case SWITCH:
                    sdkProxy.onSwitchAccountFail(errorMsg);
                    break;
                case PAY:
                    // Failures pass MF's code through, for example 3008 when the user backs out of
                    // the pay page in MFActivity.
                    sdkProxy.onPayResult(0, errorMsg, code);
                    break;
                case BIND:
                    sdkProxy.onBindAccount(0, errorMsg);
                    break;
                default:
                    Debug.Error("MF onFailed " + functionId + " " + code + " " + errorMsg);
            }
        }

        @Override
        public void onPurchasesUpdate(Purchase p) {
            // 用下单时缓存的订单号（key "Google"+商品）去验证
            OrderCache cache = OrderCacheManager.readOrderInfo(mainActivity, "Google" + p.getProducts().get(0));
            // Reads only the first product of the purchase; with no cached order, an empty order
            // id is passed.
            BillingManagerNew.getInstance(mainActivity).handlePurchase(p, cache == null ? "" : cache.getOrderId());
        }
    };

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        super.onCreate(activity, bundle);
        PlatformProxy proxy = new PlatformProxy(activity, CHANNEL);
        // sdkProxy must be set before MFSdk.init below, since every mfListener callback calls it.
        sdkProxy = proxy;
        setUnityProxy(new UnityEventProxy(activity, proxy, CHANNEL));
        ClientLogRecorder.getInstance().init(unityProxy, activity);
        // Called last, so the proxies and the log recorder exist before any MF callback.
        MFSdk.getInstance().init(activity, mfListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results also go to MF, as MFActivity does for its own requests.
        MF.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onTrimMemory(int level) {
        // Only the proxy receives the memory level; super is not called.
        sdkProxy.onTrimMemoryResult(level);
    }
}

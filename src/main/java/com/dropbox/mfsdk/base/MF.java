/*
 * Abstract SDK facade whose state lives mostly in MFContext statics. AppInit fills in the app id,
 * key, version and device ID and creates mfContext. init must come after it, because it stores in
 * mfContext a wrapper around the game's listener; on INIT or SWITCH success the wrapper records
 * the signed-in user and token, forwards the event, then runs the subclass's purchase hooks. The
 * other methods launch MFActivity pages through page, query store prices and owned purchases
 * through the shared BillingManagerNew, share through intents, and hold one pending permission
 * request in static fields until onRequestPermissionsResult consumes it.
 */
package com.dropbox.mfsdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cydetix.utils.DeviceIdUtils;
import com.dropbox.mfsdk.entry.CountryInfo;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.enums.GroupType;
import com.dropbox.mfsdk.enums.MFHostType;
import com.dropbox.mfsdk.floatview.FloatManager;
import com.dropbox.mfsdk.google.BillingManagerNew;
import com.dropbox.mfsdk.mfevent.FBAppsflyer;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.NativeShareListener;
import com.dropbox.mfsdk.myinterface.OnLocalCountryListener;
import com.dropbox.mfsdk.myinterface.ShareCallback;
import com.dropbox.mfsdk.request.AutoSelectHost;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.SDKLogger;
import com.dropbox.mfsdk.view.AssociatePhoneDialog;
import com.dropbox.mfsdk.view.ForeceUpdateDialog;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.MFDialog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 入口（渠道类 MFSdk 继承它）。mfContext 在 AppInit 里创建，init 把游戏的监听包一层存进去：
 * 每次 INIT / SWITCH 登录成功都先记下当前用户，再转给游戏。
 */
public abstract class MF {

    /**
     * Null until AppInit creates it. init and bindMFAccount's callbacks dereference it, so AppInit
     * must run first.
     */
    public static MFContext mfContext;
    /** MF 自己申请权限用的 requestCode，结果由各 Activity 转给 onRequestPermissionsResult。 */
    public static final int PERMISSION_REQUEST_CODE = 1024;
    /**
     * Package names that sendTo pins the share intent to; a share fails when that package has no
     * matching activity.
     */
    private static final String LINE = "jp.naver.line.android";
    private static final String FACEBOOK = "com.facebook.katana";

    /**
     * State for the single outstanding permission request. ask writes all three and
     * onRequestPermissionsResult reads them, so a later ask replaces the earlier listener before
     * its result arrives.
     */
    private static Activity permissionActivity;
    private static OnPermissionListener permissionListener;
    private static String permissionDeniedText;
    /**
     * shareListener belongs to the most recent chooser and is cleared by the first broadcast.
     * shareReceiver is built and registered once, on the first chooser call.
     */
    private static NativeShareListener shareListener;
    private static BroadcastReceiver shareReceiver;

    /**
     * At most one of these is called per permission result; choosing settings in the always-denied
     * dialog calls none of them.
     */
    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();

        /** 权限被永久拒绝（不再询问），用户也没去设置里打开。 */
        void onAlwaysDeniedAndCancel();
    }

    /**
     * onSuccess gets product id mapped to formatted price, in the order the store returned them.
     * onFailed wraps the response code and message in an Exception.
     */
    public interface OnSkuPriceInfoCallback {
        void onSuccess(Map<String, String> result);

        void onFailed(Throwable errorMsg);
    }

    /**
     * onFailed gets -1 when no game hub URL is configured; onSuccess means only that the page was
     * started.
     */
    public interface OnOpenGameHubListener {
        void onSuccess();

        void onFailed(int errorCode, String errorMessage);
    }

    /** 登录成功之后的补单钩子（三星 / OneStore），由渠道类实现。 */
    public abstract void requestSamSungPurchases();

    /**
     * Both hooks run after the game's onSuccess for INIT or SWITCH, and never for other function
     * ids.
     */
    public abstract void loopRequestOneStorePurchases();

    // ---------------- 配置与初始化 ----------------

    public void setEnv(MFHostType type) {
        RemoteRequestUrl.setHostType(type);
    }

    public void setStatistics(boolean isStat) {
        MFContext.IS_STAT = isStat;
    }

    public void setIsNeedHideNav(boolean isNeedHideNav) {
        // Read by hideNav on every call; false turns hideNav into a no-op.
        MFContext.IsNeedHideNav = isNeedHideNav;
    }

    public void setDebugLog(boolean debug) {
        SDKLogger.DEBUG = debug;
    }

    /** appid / appkey / FB id 来自 manifest meta-data；configKey 是币种代码。 */
    public void AppInit(Application app, String configKey) {
        try {
            // metaData values go through String.valueOf, so a missing key becomes the text "null".
            // If the package lookup throws, the catch only logs and the previous values remain.
            Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            MFContext.appid = String.valueOf(meta.get("MF_APPID"));
            MFContext.appkey = String.valueOf(meta.get("MF_APPKEY"));
            MFContext.FB_ID = String.valueOf(meta.get("com.facebook.sdk.ApplicationId"));
        } catch (PackageManager.NameNotFoundException e) {
            SDKLogger.e("MF", "AppInit: " + e.getMessage());
        }
        // Version and device ID feed the common request fields v_app and dv_id that ApiService
        // sends.
        MFContext.version = AppUtils.getAppVersionName(app);
        MFContext.androidId = DeviceIdUtils.getDeviceId(app);
        // The currency code, which OpenPayCenter later sends as the currency query parameter.
        UpdateInfo.moneyCode = configKey;
        FBAppsflyer.mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
        // Created after the statics are filled. init writes into it, so calling init before
        // AppInit throws NullPointerException.
        mfContext = new MFContext();
    }

    /** 保存游戏的监听，绑定悬浮窗服务，开始选线登录（AutoSelectHost）。 */
    public void init(Activity activity, IMFListener listener) {
        mfContext.imfListener = new IMFListener() {
            @Override
            public void onQuit(int functionId, String errorMsg) {
                listener.onQuit(functionId, errorMsg);
            }

            @Override
            public void onSuccess(int functionId, String data) {
                // Only INIT and SWITCH count as sign-ins; BIND and every other id pass straight
                // through.
                boolean signIn = functionId == INIT || functionId == SWITCH;
                if (signIn) {
                    // data must parse as a User. Its token is stored in ECache under "token",
                    // where ApiService and OpenPayCenter read it for later calls.
                    User user = JSONObject.parseObject(data, User.class);
                    MFContext.UID = user.getUuid();
                    MFContext.username = user.getUsername();
                    MFContext.userType = user.getUser_type();
                    ECache.get(activity).put("token", user.getToken());
                }
                // The game is told only after UID, name, type and token are recorded, so its
                // handler can already use them; the purchase hooks run after it returns.
                listener.onSuccess(functionId, data);
                if (signIn) {
                    requestSamSungPurchases();
                    loopRequestOneStorePurchases();
                }
            }

            @Override
            public void onFailed(int functionId, int code, String errorMsg) {
                listener.onFailed(functionId, code, errorMsg);
            }

            @Override
            public void onPurchasesUpdate(Purchase purchase) {
                listener.onPurchasesUpdate(purchase);
            }
        };
        FloatManager.getInstance().bind(activity);
        AutoSelectHost.AutoSelect(activity, true);
    }

    /** 入口公告有内容时显示（AutoSelectHost 调用），data 是登录用户，非强制时按钮继续登录。 */
    public static void ForceUpdate(Context context, String data) {
        MFDialog dialog = new MFDialog(context);
        // Not cancelable: the back key and taps outside do not close it.
        dialog.setCancelable(false);
        dialog.setContentView(new ForeceUpdateDialog(context, dialog, data));
        dialog.show();
    }

    public String getSdkVersionName() {
        return MFContext.SDK_VERSION;
    }

    public void updateUserInfo(Activity activity, String sId, String sName, String role, boolean isNewRole) {
        // Only server name and role are kept, and OpenPayCenter sends them as sname and role.
        MFContext.SNAME = sName;
        MFContext.ROLE = role;
    }

    public void getLocalCountry(OnLocalCountryListener listener) {
        ApiService.getLocalCountry(new IResponse<CountryInfo>() {
            @Override
            public void onSuccess(CountryInfo info) {
                listener.onSuccess(info);
            }

            @Override
            public void onFailed(int messageCode, String message) {
                // The message code is dropped; the listener only gets the text.
                listener.onFailure(message);
            }
        });
    }

    // ---------------- 打点 ----------------

    public void LogEvent(Context context, String event) {
        FBAppsflyer.getInstance().logEvent(context, event);
    }

    public void tutorialCompletionEvent(Context context) {
        FBAppsflyer.getInstance().tutorialCompletionEvent(context);
    }

    public void adStartEvent(Context context, String source, String type) {
        // Event names are built by concatenation; for example, source "reward" and type "video"
        // give ad_start_reward_video, and adCompleteEvent uses the ad_complete_ prefix instead.
        FBAppsflyer.getInstance().logEvent(context, "ad_start_" + source + "_" + type);
    }

    public void adCompleteEvent(Context context, String source, String type) {
        FBAppsflyer.getInstance().logEvent(context, "ad_complete_" + source + "_" + type);
    }

    // ---------------- 页面 ----------------

    private static Intent page(Context context, int view, String url) {
        // Extra V carries the MFActivity view code and R the URL, which may be null. NEW_TASK is
        // added for a non-Activity context, because starting an Activity from one requires it.
        Intent intent = new Intent(context, MFActivity.class).putExtra("V", view).putExtra("R", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public void showWebView(Activity activity, String url) {
        activity.startActivity(page(activity, MFActivity.WEB, url));
    }

    /** 只有 facebook 粉丝页有链接；没有链接的页面和悬浮窗一样提示 warn_notice。 */
    public void openGroupPage(Activity activity, GroupType type) {
        // Only the facebook type maps to a URL; every other type yields an empty string and takes
        // the toast branch.
        String url = type == GroupType.facebook ? RemoteRequestUrl.FB_Page : "";
        if (url.isEmpty()) {
            Toast.makeText(activity, ResourceUtils.getStringText(activity, "warn_notice"), Toast.LENGTH_SHORT).show();
        } else {
            activity.startActivity(page(activity, MFActivity.WEB, url));
        }
    }

    public void openGameHub(Activity activity, OnOpenGameHubListener listener) {
        String url = RemoteRequestUrl.gameHub();
        if (url.isEmpty()) {
            listener.onFailed(-1, "game hub url is empty");
            return;
        }
        // The listener hears success as soon as the page is started; nothing waits on the page
        // itself.
        activity.startActivity(page(activity, MFActivity.GAME_HUB, url));
        listener.onSuccess();
    }

    public void showFloatView(Activity activity) {
        // Ignores the activity and acts on the FloatManager singleton that init bound.
        FloatManager.getInstance().show();
    }

    public void hideFloatView() {
        FloatManager.getInstance().hide();
    }

    public void openFeedback(Activity activity) {
        FloatManager.getInstance().openFeedback();
    }

    public void openUserCenter(Activity activity) {
        FloatManager.getInstance().openUserCenter();
    }

    public void openFs(Activity activity) {
        FloatManager.getInstance().openFs();
    }

    /** 客服页（评价低于五星时）。 */
    public static void feedback(Context context) {
        FloatManager.getInstance().openFeedback();
    }

    /** 商店里本应用的页面，没有商店应用时用网页。 */
    public static void evaluateByCore(Context context) {
        // Both URIs share the details?id=<package> path. The market scheme is tried first, and
        // only ActivityNotFoundException switches the same intent to the store's web address.
        String id = "details?id=" + context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + id));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(intent.setData(Uri.parse("https://play.google.com/store/apps/" + id)));
        }
    }

    public static void hideNav(Activity activity) {
        if (MFContext.IsNeedHideNav) {
            // Sticky immersive mode: an edge swipe shows the bars for a while, and they then hide
            // again on their own.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    // ---------------- 账号 ----------------

    public void switchAccount(Activity activity) {
        switchMFAccount(activity);
    }

    public void bindAccount(Activity activity) {
        bindMFAccount(activity);
    }

    /** 登录页（LoginViewNew），结果是 SWITCH。 */
    public static void switchMFAccount(Context context) {
        // No URL is passed for the LOGIN view; page adds NEW_TASK when the context is not an
        // Activity.
        context.startActivity(page(context, MFActivity.LOGIN, null));
    }

    /** 绑定手机（AssociatePhoneDialog），结果是 BIND。 */
    public static void bindMFAccount(Context context) {
        // The dialog theme is looked up by name in this app's resources, and getIdentifier returns
        // 0 when the style does not exist.
        int theme = context.getResources().getIdentifier("CustomDialog", "style", context.getPackageName());
        new AssociatePhoneDialog(context, theme, new AssociatePhoneDialog.OnAssociatePhoneListener() {
            @Override
            public void onSuccess() {
                // Both outcomes go through mfContext.imfListener, the wrapper from init, which
                // treats BIND as a non-sign-in and just forwards it; failures carry code 0.
                mfContext.imfListener.onSuccess(IMFListener.BIND, "success");
            }

            @Override
            public void onFailed(String reason) {
                mfContext.imfListener.onFailed(IMFListener.BIND, 0, reason);
            }
        }).show();
    }

    // ---------------- 支付 ----------------

    /** 支付中心页面，请求的值放在 query 里；价格留在 PRODUCT_PRICE 给 GPBridgeActivity 和订单日志用。 */
    public void OpenPayCenter(Activity activity, String productId, String price, String extInfo) {
        // Overwritten on every call, so only the latest purchase's price is kept.
        MFContext.PRODUCT_PRICE = price;
        // Uri.Builder percent-encodes each value. uid and token come from the last sign-in, and
        // sname and role come from updateUserInfo.
        String url = Uri.parse(RemoteRequestUrl.PayCenter()).buildUpon()
                .appendQueryParameter("app_id", MFContext.appid)
                .appendQueryParameter("uid", MFContext.UID)
                .appendQueryParameter("token", ECache.get(activity).getAsString("token"))
                .appendQueryParameter("sname", MFContext.SNAME)
                .appendQueryParameter("role", MFContext.ROLE)
                .appendQueryParameter("product_id", productId)
                .appendQueryParameter("price", price)
                .appendQueryParameter("currency", UpdateInfo.moneyCode)
                .appendQueryParameter("ext_info", extInfo)
                .build().toString();
        // The product id also travels as extra P alongside the page URL.
        activity.startActivity(page(activity, MFActivity.PAY_CENTER, url).putExtra("P", productId));
    }

    public void getManageSkuPriceInfo(Activity activity, List<String> productIds, OnSkuPriceInfoCallback callback) {
        queryPrices(activity, BillingClient.ProductType.INAPP, productIds, callback);
    }

    public void getSubscriptSkuPriceInfo(Activity activity, List<String> productIds, OnSkuPriceInfoCallback callback) {
        queryPrices(activity, BillingClient.ProductType.SUBS, productIds, callback);
    }

    /** 商品 id → 显示价格；连不上 Google Play（onError）或查询失败时 onFailed。 */
    private static void queryPrices(Activity activity, String type, List<String> productIds, OnSkuPriceInfoCallback callback) {
        // The shared BillingManagerNew gets a listener that forwards nothing except onError, which
        // fails this callback when the store connection reports an error.
        BillingManagerNew manager = BillingManagerNew.getInstance(activity);
        manager.setBillingUpdatesListener(new BillingListener(null) {
            @Override
            public void onError(int code, String msg) {
                callback.onFailed(new Exception(code + ": " + msg));
            }
        });
        // Any non-OK response code fails the whole query. Otherwise every returned product is
        // added, keyed by product id, in list order.
        manager.queryProductDetailsAsync(type, productIds, (result, list) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callback.onFailed(new Exception(result.getResponseCode() + ": " + result.getDebugMessage()));
                return;
            }
            Map<String, String> prices = new LinkedHashMap<>();
            for (ProductDetails details : list) {
                // In-app products use the one-time offer's price; subscriptions use the first
                // pricing phase of the first offer.
                prices.put(details.getProductId(), BillingClient.ProductType.INAPP.equals(type)
                        ? details.getOneTimePurchaseOfferDetails().getFormattedPrice()
                        : details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
            }
            callback.onSuccess(prices);
        });
    }

    /** 预注册：已拥有的购买带着 extInfo 交给 BillingManagerNew 处理，再交给 listener。 */
    public void initiateExtInfo(Activity activity, BillingManagerNew.BillingUpdatesListener listener, String extInfo) {
        // The wrapper is set before queryPurchases runs. Purchases reported to it are each handled
        // with extInfo before listener receives the whole list.
        BillingManagerNew manager = BillingManagerNew.getInstance(activity);
        manager.setBillingUpdatesListener(new BillingListener(listener) {
            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    manager.handlePurchase(purchase, extInfo);
                }
                super.onPurchasesUpdated(purchases);
            }
        }).queryPurchases();
    }

    /** 把 BillingManagerNew 的回调转给 to（可为 null）。 */
    private static class BillingListener implements BillingManagerNew.BillingUpdatesListener {
        /**
         * May be null, so every forwarding method checks it. Subclasses override only what they
         * intercept and call super to keep forwarding.
         */
        private final BillingManagerNew.BillingUpdatesListener to;

        BillingListener(BillingManagerNew.BillingUpdatesListener to) {
            this.to = to;
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            if (to != null) to.onPurchasesUpdated(purchases);
        }

        @Override
        public void onConsumeFinished(String token, int result, String purchasedId) {
            if (to != null) to.onConsumeFinished(token, result, purchasedId);
        }

        @Override
        public void onVerifySuccess(String resultMessage) {
            if (to != null) to.onVerifySuccess(resultMessage);
        }

        @Override
        public void onBillingClientSetupFinished() {
            if (to != null) to.onBillingClientSetupFinished();
        }

        @Override
        public void onError(int code, String msg) {
            if (to != null) to.onError(code, msg);
        }
    }

    // ---------------- 分享 ----------------

    public void shareTextToLine(Activity activity, String text, ShareCallback callback) {
        sendTo(activity, LINE, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), callback);
    }

    public void shareImageToLine(Activity activity, Uri uri, ShareCallback callback) {
        sendTo(activity, LINE, image(uri), callback);
    }

    public void shareImageToFacebook(Activity activity, Uri uri, ShareCallback callback) {
        sendTo(activity, FACEBOOK, image(uri), callback);
    }

    private static Intent image(Uri uri) {
        return new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** 直接发给指定应用；没装该应用时 onFailure。 */
    private static void sendTo(Activity activity, String pkg, Intent intent, ShareCallback callback) {
        // setPackage limits resolution to that app, so resolveActivity returns null when it has no
        // activity for this action and type.
        intent.setPackage(pkg);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onFailure(pkg + " is not installed");
            return;
        }
        activity.startActivity(intent);
        // Success means the target app was started, not that anything was posted.
        callback.onSuccess();
    }

    public void nativeShare(Activity activity, String title, String content, NativeShareListener listener) {
        chooser(activity, title, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, content), listener);
    }

    public void nativeShare(Activity activity, Uri uri, NativeShareListener listener) {
        chooser(activity, null, image(uri), listener);
    }

    /** 系统分享面板；用户选中的目标经 IntentSender 广播回来：onShared(目标) 然后 onSuccess。 */
    private static void chooser(Activity activity, String title, Intent intent, NativeShareListener listener) {
        // The broadcast action is unique to this app; for example, com.example.game gives
        // com.example.game.MF_SHARE. The receiver and the PendingIntent both use it.
        String action = activity.getPackageName() + ".MF_SHARE";
        // A new chooser replaces any listener still waiting, so the earlier one is never called.
        shareListener = listener;
        if (shareReceiver == null) {
            shareReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent data) {
                    // Take-and-clear makes each listener fire at most once, even if more
                    // broadcasts arrive.
                    NativeShareListener l = shareListener;
                    shareListener = null;
                    if (l != null) {
                        l.onShared(data.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT));
                        l.onSuccess();
                    }
                }
            };
            // Registered on the application context so it outlives the Activity. From API 33 the
            // not-exported flag keeps other apps' broadcasts out.
            Context app = activity.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(shareReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(shareReceiver, new IntentFilter(action));
            }
        }
        // The intent is explicit to this package. FLAG_MUTABLE lets the system add
        // EXTRA_CHOSEN_COMPONENT, and with request code 0 and FLAG_UPDATE_CURRENT every chooser
        // reuses one PendingIntent.
        PendingIntent picked = PendingIntent.getBroadcast(activity, 0, new Intent(action).setPackage(activity.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // The IntentSender fires only when the user picks a target. Cancelling the chooser sends
        // nothing and leaves shareListener set.
        activity.startActivity(Intent.createChooser(intent, title, picked.getIntentSender()));
    }

    // ---------------- 权限 ----------------

    public static void requestPermissions(Activity activity, OnPermissionListener listener, String... permissions) {
        // There is no explanation dialog here. With no always-denied text, a permanent denial goes
        // straight to onAlwaysDeniedAndCancel.
        ask(activity, listener, null, permissions);
    }

    /** 先用 explain 说明再申请；永久拒绝时用 alwaysDeniedExplain 提示去设置，取消则 onAlwaysDeniedAndCancel。 */
    public static void requestPermissionsWithDialog(Activity activity, OnPermissionListener listener, String explain,
                                                    String alwaysDeniedExplain, String... permissions) {
        // If already granted, the listener is answered at once and no dialog is shown.
        if (granted(activity, permissions)) {
            listener.onPermissionGranted();
            return;
        }
        // explain is a string resource name that AndroidUtil resolves. The dialog cannot be
        // cancelled, so OK is the only way forward.
        new AlertDialog.Builder(activity).setMessage(AndroidUtil.getStringResource(activity, explain)).setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> ask(activity, listener, alwaysDeniedExplain, permissions))
                .show();
    }

    private static boolean granted(Activity activity, String[] permissions) {
        // Every permission must be granted; an empty array counts as granted.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void ask(Activity activity, OnPermissionListener listener, String alwaysDeniedExplain, String[] permissions) {
        if (granted(activity, permissions)) {
            listener.onPermissionGranted();
            return;
        }
        // Saved before the system request so the forwarded result can find the Activity, the
        // listener and the text.
        permissionActivity = activity;
        permissionListener = listener;
        permissionDeniedText = alwaysDeniedExplain;
        activity.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    /** 任何 Activity 收到的权限结果都转到这里，交给正在等待的 listener。 */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionListener listener = permissionListener;
        // Results with another request code, or with no pending listener, are ignored.
        if (requestCode != PERMISSION_REQUEST_CODE || listener == null) {
            return;
        }
        // Cleared before any callback so that a repeated result is dropped; the Activity and the
        // text stay available for the dialog below.
        permissionListener = null;
        Activity activity = permissionActivity;
        // An empty result array, as when the request is interrupted, counts as denied but not
        // permanently, so it ends in onPermissionDenied.
        boolean denied = grantResults.length == 0;
        boolean always = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                // 拒绝后仍不需要解释 = 勾了“不再询问”
                always |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        // For example, camera granted and storage denied with no rationale shown gives denied and
        // always both true. With no text that leads to onAlwaysDeniedAndCancel; otherwise the
        // settings dialog is shown.
        if (!denied) {
            listener.onPermissionGranted();
        } else if (!always) {
            listener.onPermissionDenied();
        } else if (permissionDeniedText == null) {
            listener.onAlwaysDeniedAndCancel();
        } else {
            // OK opens this app's details page in system settings and calls no listener method;
            // Cancel reports onAlwaysDeniedAndCancel.
            new AlertDialog.Builder(activity).setMessage(AndroidUtil.getStringResource(activity, permissionDeniedText)).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (d, w) -> activity.startActivity(new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                    .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onAlwaysDeniedAndCancel())
                    .show();
        }
    }
}

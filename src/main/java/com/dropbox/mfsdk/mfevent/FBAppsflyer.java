/*
 * Reports app events to AppsFlyer, the Facebook app events logger and Firebase Analytics through
 * one shared instance. Most entry points return at once unless MFContext.IS_STAT is true. ECache
 * remembers what was already handled: a first-run flag and the product IDs already paid for. A
 * live payment goes from payEvent to handleUserSEV, which adds it to a lifetime total in
 * SharedPreferences, and then to logPurchaseSEV, which sends a Firebase event once that total
 * reaches the configured threshold.
 */
package com.dropbox.mfsdk.mfevent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.MFConfig;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.SDKLogger;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class FBAppsflyer {

    public static FBAppsflyer getInstance() {

        return instance;
    }

    /**
     * Created when the class loads, so getInstance never returns null and all callers share one
     * lock for the synchronized methods.
     */
    private static FBAppsflyer instance = new FBAppsflyer();


    /**
     * Only writes the "ActiveApp" cache flag on the first call; once the flag exists, later calls
     * return without changes.
     */
    public synchronized void activeApp(Context context) {

        if (!MFContext.IS_STAT) {

            return;
        }

        Object activeApp = ECache.get(context).getAsString("ActiveApp");

        if (activeApp != null) {

            return;
        }
        ECache.get(context).put("ActiveApp", "1");
    }

    public synchronized void loginEvent(Context context) {

        if (!MFContext.IS_STAT) {

            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("AP_LOGIN", AFInAppEventType.LOGIN);
        params.put(AFInAppEventParameterName.CUSTOMER_USER_ID, "");
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN, params);

        //FaceBook
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("Login");
        //FireBase
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, null);
    }


    public synchronized void registerEvent(Context context) {

        if (!MFContext.IS_STAT) {

            return;
        }

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.REGISTRATION_METHOD, "all");
        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, "");
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);

       //FaceBook
        AppEventsLogger logger = AppEventsLogger.newLogger(context, MFContext.FB_ID);
        logger.logEvent("fb_mobile_complete_registration");
        //FireBase
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, null);
    }

    /**
     * Logs a purchase at most once per product ID. Known IDs are kept in the cached "PayEvent"
     * list and a repeated ID returns early. The ID is recorded before any event is sent, in both
     * the sandbox and the live branch.
     */
    public synchronized void payEvent(Context context, String product_id, double money) {

        if (!MFContext.IS_STAT) {

            return;
        }

        SList<String> pays = (SList<String>) ECache.get(context).getAsObject("PayEvent");

        if (pays != null && pays.contains(product_id)) {

            return;
        }

        // Appends to the cached list or starts a new one, then writes it under the same key so the
        // next call sees this ID.
        if (pays != null && !pays.contains(product_id)) {

            pays.add(product_id);
            ECache.get(context).put("PayEvent", pays);

        } else {

            SList list = new SList();
            list.add(product_id);
            ECache.get(context).put("PayEvent", list);
        }

        Map<String, Object> eventValue = new HashMap<>();

        eventValue.put(AFInAppEventParameterName.REVENUE, money);
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "category_a");
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, product_id);
        eventValue.put(AFInAppEventParameterName.CURRENCY, UpdateInfo.moneyCode);

        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.VALUE,money);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY,UpdateInfo.moneyCode);

        MFConfig mfConfig = (MFConfig) ECache.get(context).getAsObject("mf_config");

        // When the cached config's sandbox version equals the running version, all three services
        // get "SandboxPay" instead of a purchase, and the amount is not added to the lifetime
        // total. A missing config or a different version takes the live branch.
        if ( (mfConfig != null) && (mfConfig.getSandbox_version().equals(MFContext.version)) ) {

            AppEventsLogger logger = AppEventsLogger.newLogger(context, MFContext.FB_ID);
            logger.logEvent("SandboxPay", money);
            AppsFlyerLib.getInstance().logEvent(context, "SandboxPay", eventValue);
            mFirebaseAnalytics.logEvent("SandboxPay",bundle);

        } else {

            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValue);
            // FaceBook
            AppEventsLogger logger = AppEventsLogger.newLogger(context, MFContext.FB_ID);
            logger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance(UpdateInfo.moneyCode));
            //FireBase
            mFirebaseAnalytics.logEvent("pay", bundle);

            handleUserSEV(context, money);
        }
    }

    /**
     * SharedPreferences file and key that hold the running lifetime total as a BigDecimal string.
     */
    private static final String MF_IAP_LTV_CHASE = "mf_iap_ltv_chase";
    private static final String MF_IAP_LTV_VALUE = "mf_iap_ltv_value";

    /**
     * Adds this payment to the stored total, which starts at 0.0, and passes the old and new
     * totals to logPurchaseSEV. With no threshold it only logs a warning and leaves the total
     * unchanged. BigDecimal.valueOf uses the double's shortest decimal text, so 0.1 is added as
     * 0.1.
     */
    private void handleUserSEV(Context context, double money) {
        String ltvthreshold = UpdateInfo.LTV_THRESHOLD;
        if (ltvthreshold == null || ltvthreshold.isEmpty()) {
            SDKLogger.w("purchase_sev", "No LTV threshold");
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(MF_IAP_LTV_CHASE, Context.MODE_PRIVATE);
        BigDecimal thisPay = BigDecimal.valueOf(money);
        String valueString = pref.getString(MF_IAP_LTV_VALUE, "0.0");
        BigDecimal prevLtv = new BigDecimal(valueString);
        BigDecimal currLtv = prevLtv.add(thisPay);
        pref.edit().putString(MF_IAP_LTV_VALUE, currLtv.toString()).apply();
        
        logPurchaseSEV(prevLtv, currLtv, thisPay);
    }
    
    /**
     * Sends SEV_EVENT only once the total reaches the threshold. With threshold "50", a total of
     * 40 plus 15 gives 55 and crosses it, so 55 is reported. A later 10 gives 55 then 65, so only
     * 10 is reported. Totals below 50 report nothing. A threshold that is not a decimal number
     * makes the BigDecimal constructor throw NumberFormatException.
     */
    private void logPurchaseSEV(BigDecimal prev, BigDecimal curr, BigDecimal pay) {
        BigDecimal threshold = new BigDecimal(UpdateInfo.LTV_THRESHOLD);
        if (curr.compareTo(threshold) >= 0) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, UpdateInfo.moneyCode);
            if (prev.compareTo(threshold) < 0) {
                // Crossing the threshold now, report the whole lifetime value.
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, curr.doubleValue());
            } else {
                // Already past the threshold, report only this payment.
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, pay.doubleValue());
            }
            mFirebaseAnalytics.logEvent(SEV_EVENT, bundle);
        }
    }
    
    /**
     * Logs only to Facebook and AppsFlyer, and runs whether or not MFContext.IS_STAT is set.
     */
    public synchronized void tutorialCompletionEvent(Context context) {

        /**
         * FaceBook
         */
        AppEventsLogger logger = AppEventsLogger.newLogger(context, MFContext.FB_ID);
        logger.logEvent("fb_mobile_tutorial_completion");

        /**
         * Appsflyer
         */
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.TUTORIAL_COMPLETION, null);

    }

    /**
     * Sends the same event name, with no parameters, to all three services. It is skipped only
     * when both arguments are null. It is not synchronized and ignores MFContext.IS_STAT.
     */
    public void logEvent(Context context,String event){

        if(context == null && event == null){
            return;
        }

        //FaceBook
        AppEventsLogger logger = AppEventsLogger.newLogger(context, MFContext.FB_ID);
        logger.logEvent(event);

        //Appsflyer
        AppsFlyerLib.getInstance().logEvent(context, event, null);

        //FireBase
        mFirebaseAnalytics.logEvent(event, null);

    }

    private static final String SEV_EVENT = "purchase_sev";
    
    public static FirebaseAnalytics mFirebaseAnalytics;

}

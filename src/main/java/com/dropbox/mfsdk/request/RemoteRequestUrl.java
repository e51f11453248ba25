/*
 * Holds the SDK's mutable base URLs and region flags as static state. Each endpoint method joins
 * the current HOST or analytics base with a fixed path at call time, so a change by setHostType,
 * setDebug or setHOST reaches every later request. AutoSelectHost reads the flags to choose its
 * candidate hosts and fills the public strings from the entry config.
 */
package com.dropbox.mfsdk.request;

import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.enums.MFHostType;

public class RemoteRequestUrl {

    /**
     * Replaced by setDebug, by setHostType, and by AutoSelectHost when an entry answer arrives.
     */
    private static String HOST = "https://sdk.mobile-sdk.example";
    /**
     * Base for the XTJ endpoints only. Only setHostType changes it.
     */
    private static String NEW_ANALYTICS_BASE = "https://xtj.mobile-sdk.example";

    /**
     * Empty until AutoSelectHost copies them from a successful entry config, as are User_Center
     * and gameHubUrl below.
     */
    public static String FB_Page = "";
    public static String Customer = "";
    /**
     * Any of these five flags makes AutoSelectHost try only the current HOST.
     */
    public static boolean IsDebug;
    public static boolean IsChessClass;
    public static boolean IsTwCheck;
    public static boolean IsKoLocal;
    public static boolean IsUsEu;
    public static String User_Center = "";
    public static String gameHubUrl = "";

    @Deprecated
    public static void setDebug(boolean debug) {
        IsDebug = debug;
        // Passing false clears the flag but leaves HOST unchanged.
        if (debug) {
            HOST = "https://sdkdev.mobile-sdk.example";
        }
    }

    public static void setHOST(String HOST) {
        RemoteRequestUrl.HOST = HOST;
    }

    public static String getHOST() {
        return HOST;
    }

    public static String mfSwitch() {
        return HOST + "/rest/v3/switch";
    }

    public static String mfBind() {
        return HOST + "/rest/v3/bind";
    }

    public static String ForgotPassword() {
        return HOST + "/rest/v3/reset";
    }

    public static String PayCenter() {
        return HOST + "/rest/v2/pay";
    }

    public static String Mol() {
        return HOST + "/rest/v2/pay/mol";
    }

    public static String googleNotify() {
        return HOST + "/rest/v3/pay/notify/GooglePlay";
    }

    public static String OneStoreNotify() {
        return HOST + "/rest/v3/pay/notify/OneStore";
    }

    public static String createOrder() {
        return HOST + "/rest/v3/order/create";
    }

    public static String Log() {
        return HOST + "/rest/v3/log/android";
    }

    public static String CsMsgNew() {
        return HOST + "/rest/v3/messages";
    }

    public static String agreement() {
        return HOST + "/rest/v3/agreement";
    }

    public static String plugin() {
        return HOST + "/rest/v3/games/plugin";
    }

    public static String fcmToken() {
        return HOST + "/rest/v3/set/fcm/token";
    }

    /**
     * Returns the stored Customer value with no HOST prefix.
     */
    public static String customerUrl() {
        return Customer;
    }

    public static String XTJ_Init() {
        return NEW_ANALYTICS_BASE + "/api/v1/service/init";
    }

    public static String XTJ_Event() {
        return NEW_ANALYTICS_BASE + "/api/v1/service/event";
    }

    public static String localCountry() {
        return HOST + "/rest/v3/country";
    }

    public static String localAccount() {
        return HOST + "/rest/v3/device/auth";
    }

    public static String sendCode() {
        return HOST + "/rest/v3/bind/phone/send/code";
    }

    public static String associatePhone() {
        return HOST + "/rest/v3/bind/phone";
    }

    /**
     * In debug mode a fixed development URL takes precedence over gameHubUrl.
     */
    public static String gameHub() {
        if (RemoteRequestUrl.IsDebug) {
            return "https://devhub.mobile-sdk.example";
        }
        return gameHubUrl;
    }

    /**
     * Flags raised here are never lowered here, and pro_hk raises none, so after pro_hk alone
     * AutoSelectHost keeps its own candidate list. A null type throws NullPointerException at the
     * switch.
     */
    public static void setHostType(MFHostType type) {
        switch (type) {
            case pro_hk:
                HOST = "https://sdk.mobile-sdk.example";
                NEW_ANALYTICS_BASE = "https://xtj.mobile-sdk.example";
                break;
            case pro_ko:
                HOST = "https://sdk.ko.mobile-sdk.example";
                NEW_ANALYTICS_BASE = "https://xtj.ko.mobile-sdk.example";
                IsKoLocal = true;
                break;
            case pro_us_eu:
                HOST = "https://west.mobile-sdk.example";
                NEW_ANALYTICS_BASE = "https://xtj.west.mobile-sdk.example";
                IsUsEu = true;
                break;
            case pro_chess:
                HOST = "https://chess-sdk.example";
                NEW_ANALYTICS_BASE = "https://xtj.mobile-sdk.example";
                IsChessClass = true;
                break;
            // verify_tw leaves NEW_ANALYTICS_BASE unchanged and turns off MFContext.IS_STAT.
            case verify_tw:
                HOST = "https://sdktw.mobile-sdk.example";
                IsTwCheck = true;
                MFContext.IS_STAT = false;
                break;
        }
    }
}

package com.dropbox.mfsdk.base;

import android.content.Context;

import com.dropbox.mfsdk.entry.CountryInfo;
import com.dropbox.mfsdk.entry.User;
import com.dropbox.mfsdk.net.CallServer;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.response.MFOnResponseListener;
import com.dropbox.mfsdk.response.MFOnResponseListener2;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.ECache;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's server calls. Each one posts the common fields (app_id, dv_type, v_app, v_sdk, dv_id)
 * and its own, signed with Crypto like the entry request in AutoSelectHost, through the shared
 * CallServer queue.
 */
public class ApiService {

    private static Map<String, Object> params() {
        Map<String, Object> map = new HashMap<>();
        map.put("app_id", MFContext.appid);
        map.put("dv_type", "0");
        map.put("v_app", MFContext.version);
        map.put("v_sdk", MFContext.SDK_VERSION);
        map.put("dv_id", MFContext.androidId);
        return map;
    }

    private static void post(int what, String url, Map<String, Object> map, OnResponseListener<String> listener) {
        // The signature covers every field above and is added last.
        map.put("signature", Crypto.MakeSignature2(map));
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add(map);
        CallServer.getInstance().add(what, request, listener);
    }

    /**
     * Email and password sign-in; the user in data is signed and checked by IResponse.
     */
    public static void switchAccount(String email, String password, IResponse<User> response) {
        Map<String, Object> map = params();
        map.put("email", email);
        map.put("password", password);
        post(MFOnResponseListener.SWITCH_ACCT, RemoteRequestUrl.mfSwitch(), map, new MFOnResponseListener(response));
    }

    public static void forgotPassword(String email, IResponse<String> response) {
        Map<String, Object> map = params();
        map.put("email", email);
        post(MFOnResponseListener.PasswordReset, RemoteRequestUrl.ForgotPassword(), map, new MFOnResponseListener(response));
    }

    /**
     * The country of this device's network; data is signed and checked by IResponse.
     */
    public static void getLocalCountry(IResponse<CountryInfo> response) {
        post(MFOnResponseListener.LOCAL_COUNTRY, RemoteRequestUrl.localCountry(), params(), new MFOnResponseListener(response));
    }

    /**
     * Sends a code to the phone to bind to the signed-in account (token).
     */
    public static void sendVerificationCode(Context context, String areaCode, String phone, MFOnResponseListener listener) {
        Map<String, Object> map = params();
        map.put("token", ECache.get(context).getAsString("token"));
        map.put("area_code", areaCode);
        map.put("phone", phone);
        post(MFOnResponseListener.VERIFICATION_CODE, RemoteRequestUrl.sendCode(), map, listener);
    }

    /**
     * Binds the phone the code was sent to, to the signed-in account (token).
     */
    public static void associatePhone(Context context, String code, MFOnResponseListener listener) {
        Map<String, Object> map = params();
        map.put("token", ECache.get(context).getAsString("token"));
        map.put("code", code);
        post(MFOnResponseListener.ASSOCIATE_PHONE, RemoteRequestUrl.associatePhone(), map, listener);
    }

    /**
     * Reports a Google Play purchase; the caller reads data ("ok" when accepted).
     */
    public static void googleNotify(String purchaseData, String purchaseSignature, String orderId, IResponse<?> response) {
        Map<String, Object> map = params();
        map.put("purchase_data", purchaseData);
        map.put("purchase_signature", purchaseSignature);
        map.put("order_id", orderId);
        map.put("uid", MFContext.UID);
        post(MFOnResponseListener.GPGPNotify, RemoteRequestUrl.googleNotify(), map, new MFOnResponseListener(response));
    }

    /**
     * Logs a purchase that could not be completed; the caller gets the whole body.
     */
    public static void Log(String purchaseData, String orderId, String price, String extInfo, long purchaseTime, int code, String message, IResponse<?> response) {
        Map<String, Object> map = params();
        map.put("purchase_data", purchaseData);
        map.put("order_id", orderId);
        map.put("price", price);
        map.put("ext_info", extInfo);
        map.put("purchase_time", purchaseTime);
        map.put("code", code);
        map.put("message", message);
        map.put("uid", MFContext.UID);
        post(MFOnResponseListener.MFLog, RemoteRequestUrl.Log(), map, new MFOnResponseListener2(response));
    }

    public static void getAgreement(String type, IResponse<String> response) {
        post(0, RemoteRequestUrl.agreement() + '/' + type, params(), new MFOnResponseListener(response));
    }
}

/*
 * Base callback for a server payload. onSuccess(String) parses the payload into the type argument,
 * verifies its signature, then calls the typed onSuccess or onFailed with -11. onFailure sends
 * AutoLogin with code 20200 to onVpnDisable and everything else to onFailed. The type comes from
 * getGenericSuperclass, so the concrete class must extend this one with a class as its type
 * argument.
 */
package com.dropbox.mfsdk.response;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.SDKLogger;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

public abstract class IResponse<T> {

    public void onSuccess(String signature_result) {

        T response_data = JSONObject.parseObject(signature_result, (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
        Map<String, Object> resultMap = (Map<String, Object>) JSON.parse(signature_result);
        if (verifySignature(resultMap)) {
            onSuccess(response_data);
        } else {
            onFailed(-11, "signature error");
            Log.e("IResponse onFailed", "signature error");
        }
    }

    public void onFailure(int requestType, int messageCode, String data_String, String message) {
        SDKLogger.e("onFailure:", requestType + "--------" + message);
        if (requestType == MFOnResponseListener.AutoLogin && messageCode == 20200) {
            onVpnDisable(messageCode, JSONObject.parseObject(data_String, (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]), message);
        } else {
            onFailed(messageCode, message);
        }
    }

    public void onFailed(int messageCode, String message) {

    }

    public void onVpnDisable(int messageCode, T t, String message) {

    }

    public abstract void onSuccess(T response_data);

    /**
     * Removes the signature entry, re-signs the remaining fields with MakeSignature2 and compares
     * the two. A missing signature or any exception yields false.
     */
    private boolean verifySignature(Map<String, Object> dataMap) {
        try {
            String signature = (String) dataMap.get("signature");
            dataMap.remove("signature");
            String temp_signature = Crypto.MakeSignature2(dataMap);
            return signature != null && signature.equals(temp_signature);
        } catch (Exception e) {
            SDKLogger.e("IResponse", e.getMessage());
        }
        return false;
    }
}

/*
 * Adapts NoHttp string callbacks to an IResponse. A received answer is parsed into a BaseResponse
 * whose data stays a string, and its status chooses between the handler's onSuccess and onFailure.
 * Transport failures go to onFailed. The int constants are request ids passed as NoHttp's what,
 * which IResponse.onFailure compares against AutoLogin.
 */
package com.dropbox.mfsdk.response;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.utils.SDKLogger;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public class MFOnResponseListener implements OnResponseListener<String> {

    private IResponse iResponse;
    public static final int Init = 1;
    public static final int SWITCH_ACCT = 2;
    public static final int Register = 3;
    public static final int PasswordReset = 4;
    public static final int BIND_ACCT = 4;
    public static final int Login = 5;
    public static final int AutoLogin = 6;
    public static final int TryLogin = 7;
    public static final int GetOrder = 8;
    public static final int GPGPNotify = 9;
    public static final int OneStoreNotify = 91;
    public static final int CREATE_ORDER = 10;
    public static final int MFLog = 11;
    public static final int LOCAL_COUNTRY = 12;
    public static final int FCM_TOKEN = 13;
    public static final int FBLogin = 70;
    public static final int VERIFICATION_CODE = 14;
    public static final int ASSOCIATE_PHONE = 15;
    public static final int PLUGIN = 99;
    public static final int XTJ_INIT = 112;
    public static final int XTJ_EVENT = 113;

    public MFOnResponseListener(IResponse iResponse) {
        super();
        this.iResponse = iResponse;
    }

    /**
     * Leaves iResponse null, so any callback on an instance built this way throws
     * NullPointerException.
     */
    public MFOnResponseListener() {

    }


    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        SDKLogger.e("response: ", response.get());
        BaseResponse<String> result;
        try {
            result = JSONObject.parseObject(response.get(), new TypeReference<BaseResponse<String>>() {
            });
        } catch (Exception e) {
            // An unparseable body reports -99 with the exception message and stops.
            iResponse.onFailed(-99, e.getMessage());
            return;
        }

        if (result.status == null || !result.status.equals("success")) {
            // Passes the request id and the raw data string so IResponse can decode it for the
            // AutoLogin case.
            iResponse.onFailure(what, result.messageCode, result.data, result.message);
        } else {
            iResponse.onSuccess(result.data);
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        SDKLogger.e("onFailed:", what + "--------" + response.get());
        // The request id is passed in the messageCode position, and the body as the message.
        iResponse.onFailed(what, response.get());
    }

    @Override
    public void onFinish(int what) {

    }

}

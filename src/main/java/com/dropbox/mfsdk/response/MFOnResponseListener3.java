/*
 * Forwards like MFOnResponseListener2 but also calls dismissProgress after success, after failure
 * and in onFinish, so an override runs more than once per request.
 */
package com.dropbox.mfsdk.response;

import com.dropbox.mfsdk.utils.SDKLogger;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public class MFOnResponseListener3 implements OnResponseListener<String> {

    private IResponse iResponse;

    public MFOnResponseListener3(IResponse iResponse) {
        super();
        this.iResponse = iResponse;
    }


    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        SDKLogger.e("response: ", response.get());
        iResponse.onSuccess(response.get());
        dismissProgress();

    }

    @Override
    public void onFailed(int what, Response<String> response) {
        SDKLogger.e("onFailed:", what + "--------" + response.get());
        iResponse.onFailed(what, response.get());
        dismissProgress();
    }

    @Override
    public void onFinish(int what) {
        dismissProgress();

    }

    /**
     * Empty hook for subclasses to override.
     */
    public void dismissProgress() {

    }
}

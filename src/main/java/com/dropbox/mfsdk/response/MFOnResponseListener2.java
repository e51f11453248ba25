/*
 * Forwards the raw body of a received answer to IResponse.onSuccess(String), which parses it and
 * checks its signature, or for INosignResponse only parses it. Failures pass the request id and
 * body to onFailed.
 */
package com.dropbox.mfsdk.response;

import com.dropbox.mfsdk.utils.SDKLogger;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public class MFOnResponseListener2 implements OnResponseListener<String> {

    private IResponse iResponse;

    public MFOnResponseListener2(IResponse iResponse) {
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
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        iResponse.onFailed(what, response.get());
    }

    @Override
    public void onFinish(int what) {

    }

}

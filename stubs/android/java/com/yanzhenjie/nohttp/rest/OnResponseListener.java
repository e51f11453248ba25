// Replacement for NoHttp's OnResponseListener (not served by any registry). Every callback runs on
// the main looper: onStart, then onSucceed (2xx answer) or onFailed (other status or IO error),
// then onFinish.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}

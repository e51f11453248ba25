/*
 * Receives HttpRequester's 2xx body or error text on the main thread.
 */
package com.cydetix.utils;

/**
 * HttpRequester 的结果回调，在主线程调用。
 */
public interface HttpRequesterListener {
    void onSucceed(String result);

    void onFailed(String error);
}

// Replacement for NoHttp's Response (not served by any registry): the answer body of one request.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final T result;

    Response(T result) {
        this.result = result;
    }

    /** The body; on onFailed the error body of a non-2xx answer, or null after an IO error. */
    public T get() {
        return result;
    }
}

// Replacement for the NoHttp library's entry point (com.yanzhenjie.nohttp.NoHttp), which no registry
// serves: only the members this project calls, doing the real work over HttpURLConnection.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public class NoHttp {

    /** A queue that runs at most threadPoolSize requests at a time. */
    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    /** A request whose answer body is read as a UTF-8 string. */
    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<>(url, method);
    }
}

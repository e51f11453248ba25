/*
 * Lazily created singleton around one NoHttp request queue of size 3, so every caller shares the
 * same queue. Requests are added with a what code and a listener, and can be cancelled by sign or
 * all at once.
 */
package com.dropbox.mfsdk.net;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public class CallServer {

    private static CallServer instance;
    private RequestQueue requestQueue;

    private CallServer() {

        requestQueue = NoHttp.newRequestQueue(3);
    }

    /**
     * True only when the unfinished and the not-yet-started counts are both zero.
     */
    public boolean isOver() {

        return requestQueue.unFinishSize() == 0 && requestQueue.unStartSize() == 0;
    }

    public synchronized static CallServer getInstance() {

        if (instance == null) {


            synchronized (CallServer.class) {


                if (instance == null) {


                    instance = new CallServer();
                }
            }

        }

        return instance;
    }


    public <T> void add(int what, Request<T> request, OnResponseListener responseListener) {


        requestQueue.add(what, request, responseListener);
    }

    public void cancelBySign(Object sign) {


        requestQueue.cancelBySign(sign);
    }

    public void cancelAll() {


        requestQueue.cancelAll();
    }


}

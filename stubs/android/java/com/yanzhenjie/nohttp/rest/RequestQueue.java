// Replacement for NoHttp's RequestQueue (not served by any registry): N worker threads send the
// requests; the listener's callbacks are posted to the main looper. A canceled request gets no
// further callbacks.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestQueue {

    private final ThreadPoolExecutor executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Added and not yet taken by a worker. */
    private final List<Request<?>> unStarted = Collections.synchronizedList(new ArrayList<>());
    /** Added and not yet finished (waiting ones included). */
    private final List<Request<?>> unFinished = Collections.synchronizedList(new ArrayList<>());

    public RequestQueue(int threadPoolSize) {
        executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, "NoHttp-worker");
            t.setDaemon(true);
            return t;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        unStarted.add(request);
        unFinished.add(request);
        executor.execute(() -> {
            unStarted.remove(request);
            if (request.canceled) return;
            main.post(() -> {
                if (!request.canceled) listener.onStart(what);
            });
            String[] body = new String[1];
            boolean ok;
            try {
                ok = request.send(body);
            } catch (Exception e) {
                ok = false;
                body[0] = null;
            }
            boolean succeeded = ok;
            main.post(() -> {
                unFinished.remove(request);
                if (request.canceled) return;
                @SuppressWarnings("unchecked") Response<T> response = new Response<>((T) body[0]);
                if (succeeded) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            });
        });
    }

    public int unStartSize() {
        return unStarted.size();
    }

    public int unFinishSize() {
        return unFinished.size();
    }

    public void cancelBySign(Object sign) {
        synchronized (unFinished) {
            for (Request<?> r : new ArrayList<>(unFinished)) {
                if (sign != null && sign.equals(r.getCancelSign())) cancel(r);
            }
        }
    }

    public void cancelAll() {
        synchronized (unFinished) {
            for (Request<?> r : new ArrayList<>(unFinished)) cancel(r);
        }
    }

    private void cancel(Request<?> r) {
        r.canceled = true;
        unStarted.remove(r);
        unFinished.remove(r);
    }
}

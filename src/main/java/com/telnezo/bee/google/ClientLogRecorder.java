/*
 * Singleton that buffers client event records and crash stack traces and posts them as JSON to
 * URLs read from the CustomData.json asset. init must run first: it stores the event proxy and
 * activity, installs the recorder as the default uncaught-exception handler and loads the two post
 * URLs and the app key. Event records are joined with the "<blz>" separator and uploaded in a
 * batch once five accumulate or a send is forced. Every post starts from ConstructPostParam's app
 * key, device id, time and MD5 sign. On a crash the stack trace is kept in errorLog, a helper
 * thread notifies the proxy and forces an unexpected_exit upload, and the process is killed.
 */
package com.telnezo.bee.google;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.cydetix.sdk.UnitySDKEventProxy;
import com.cydetix.utils.Debug;
import com.cydetix.utils.HttpRequester;
import com.cydetix.utils.HttpRequesterListener;
import com.cydetix.utils.IOKit;
import com.cydetix.utils.ToolKits;
import com.cydetix.utils.UnityDeviceID;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//自定义异常记录类
public class ClientLogRecorder implements Thread.UncaughtExceptionHandler {


    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach the
     * shared recorder and its record buffer.
     */
    private static ClientLogRecorder instance = new ClientLogRecorder();

    private ClientLogRecorder() {
    }

    public static ClientLogRecorder getInstance() {
        return instance;
    }

    public void init(UnitySDKEventProxy proxy, Activity activity) {
        unityProxy = proxy;
        mainActivity  = activity;

        // This replaces whatever default handler was installed before. initURL runs after
        // mainActivity is set because it reads the asset through that activity.
        Thread.setDefaultUncaughtExceptionHandler(this);
        initURL();

    }

    private UnitySDKEventProxy unityProxy;
    private Activity mainActivity;


    /**
     * handleException returns false only for a null throwable. In both cases the process is killed
     * afterwards, so nothing runs after a crash except the helper thread's upload.
     */
    public void uncaughtException(Thread t, Throwable e) {
        if (!handleException(e)) {
            Debug.Log("uncaughtException not handled");
        } else {
            try {
                e.printStackTrace();
                // The one-second pause gives the helper thread time to call NotifyCrash and start
                // the upload before killProcess ends everything.
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 处理异常情况
     *
     * @param ex
     * @return true 如果处理了这个异常情况
     * false 如果没有处理这个异常情况
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // The full stack trace is rendered to text and kept in errorLog, where
        // SetClientExceptionData later picks it up.
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        try {
            ex.printStackTrace(printer);
            errorLog = writer.toString();

        } finally {
            printer.close();
        }


        // Looper.prepare gives this new thread a message loop, so code that expects a Looper on
        // the current thread can run here. Looper.loop keeps the thread alive until the process is
        // killed.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                unityProxy.NotifyCrash();
                SendUnexpectedExitLog();
                Debug.Error("client process will be killed");
                Looper.loop();
            }
        }).start();


        return true;
    }


    private JSONObject argsList = new JSONObject();
    private String errorLog;

    private String normalPost;
    private String crashPost;
    private String appKey;


    /**
     * If the asset is missing, all three values stay null. The keys are read in order, so a
     * missing key leaves the values after it unset, while the ones already read are kept.
     */
    private void initURL() {
        JSONObject customData = IOKit.ReadApkAssetsJson(mainActivity, "CustomData.json");
        if (customData != null) {
            try {
                normalPost = customData.getString("CLIENT_LOG");
                crashPost = customData.getString("CRASH_LOG");
                appKey = customData.getString("APP_ID");
            } catch (Exception e) {
                Debug.Log("读取打点url异常" + e.getMessage());
            }
        }
    }

    /**
     * Example: appKey "k", time 12345 and device id "u" give sign = MD5 of "k<blz>12345<blz>u". An
     * exception here is only logged, so the params may be partial.
     */
    private JSONObject ConstructPostParam() {
        JSONObject params = new JSONObject();
        try {
            params.put("app", appKey);

            String uid = new UnityDeviceID(mainActivity).getUUID();
            params.put("device", uid);
            long curtime = System.currentTimeMillis();

            params.put("time", Long.toString(curtime));
            params.put("sign", ToolKits.GetMd5(appKey + "<blz>" + curtime + "<blz>" + uid));
        } catch (Exception e) {
            Debug.Exception(e);
        }
        return params;
    }


    public void SendUploadRequset(String methodURL, JSONObject params) {

        Debug.Log("客户端 SendUploadRequset " + methodURL);
        // An empty URL, for example when CustomData.json lacked the key, skips the request
        // entirely.
        if (methodURL.isEmpty()) {
            Debug.Log("0.");
            return;
        }
        HttpRequester.RequestWithJSONObject(methodURL, params, new HttpRequesterListener() {
            @Override
            public void onSucceed(String result) {
                Debug.Log("客户端日志上传成功 " + result);
            }

            @Override
            public void onFailed(String error) {
                Debug.Log("客户端日志上传错误 " + error);
            }
        });
    }



    /**
     * Example: method "login", time 12345 and info "x" give "login<blz>12345<blz>x"; an empty info
     * gives "login<blz>12345". The buffer is flushed at five or more entries or when bToSend is
     * true.
     */
    public void SetClientLogData(String method, boolean bToSend, String pay_infoOrEx) {
        StringBuilder builder = new StringBuilder();
        try {
            long curtime = System.currentTimeMillis();
            builder.append(method);
            builder.append("<blz>");
            builder.append(curtime);

            if (!pay_infoOrEx.isEmpty()) {
                if (method.equals("open_game")) {
                    builder.append("<blz>");
                    builder.append(pay_infoOrEx);
                } else {
                    builder.append("<blz>");
                    builder.append(pay_infoOrEx);
                }
            }
            String res = builder.toString();
            recordList.add(res);
            Debug.Log("客戶端 SetClientLogData recordList" + recordList);
            if (recordList.size() >= 5 || bToSend) {
                ToSendClientLog();
            }

        } catch (Exception e) {
            Debug.Log("SetClientLogData Builder args Exception" + e.getMessage());
        }

    }


    private List<String> recordList = new ArrayList<String>();

    /**
     * recordList is cleared as soon as the request has been handed off, whatever its outcome. If
     * building the list throws, the records stay buffered for the next flush.
     */
    public void ToSendClientLog() {
        JSONObject params = ConstructPostParam();
        try {
            JSONArray list = new JSONArray();
            for (int i = 0; i < recordList.size(); i++) {
                list.put(i, recordList.get(i));
            }
            params.put("list", list);

            SendUploadRequset(normalPost, params);


            recordList.clear();
        } catch (Exception e) {
            Debug.Log("ToSendClientLog Exception" + e.getMessage());
        }

    }

    //发送崩溃异常日志
    private void ToSendCrashLog(String error) {
        JSONObject params = ConstructPostParam();
        try {
            params.put("log", error);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        Debug.Log("客户端 准备上传错误日志" + params);
        SendUploadRequset(crashPost, params);
    }


    private void SendUnexpectedExitLog() {

        // bToSend is true, so this entry and everything already buffered go out at once instead of
        // waiting for five records.
        SetClientLogData("unexpected_exit", true, "");
    }

    //上传异常日志，可附带额外信息
    public void SetClientExceptionData(String object) {

        // The extra text is placed after "\n<blz>" following the stored stack trace. The whole
        // string is Base64-encoded from UTF-8 without line wraps and posted to the crash URL.
        StringBuilder builder = new StringBuilder();
        builder.append(errorLog);
        if (object != null) {
            builder.append("\n<blz>");
            builder.append(object);
        }
        String res = builder.toString();
        ToSendCrashLog(Base64.encodeToString(res.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    public void SetCrashLogData() {

    }

    // 辅助接口
    //打印records里面的record
    public void PrintRecords() {
        Debug.Log("客户端日志打印" + recordList.size() + "--->\n");
        for (int i = 0; i < recordList.size(); i++) {
            Debug.Log("records i:" + recordList.get(i));
        }
    }

    boolean test = false;

    /**
     * Forces an unexpected_exit upload of the current buffer without any crash occurring.
     */
    public void ErrorLogTest() {

        Debug.Log("ErrorLogTest 即将测试错误日志发送");
        test = true;
        SendUnexpectedExitLog();
    }
}

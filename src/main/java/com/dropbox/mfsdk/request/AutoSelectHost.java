/*
 * Picks the SDK's backend host and runs SDK initialization from the entry call. AutoSelect posts a
 * signed request to each candidate host through one NoHttp queue. The first answer records its
 * host in RemoteRequestUrl and then cancels the queue. On a success status it raises the static
 * set flag, caches config, device users and token in ECache, fills UpdateInfo and reports to
 * MF.mfContext.imfListener. Transport failures count in the static FailCount and restart the whole
 * round. Region or debug flags on RemoteRequestUrl must be set beforehand, because they reduce the
 * candidates to its current host.
 */
package com.dropbox.mfsdk.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.DeviceUsers;
import com.dropbox.mfsdk.entry.Init;
import com.dropbox.mfsdk.entry.MFConfig;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.mfevent.FBAppsflyer;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.response.BaseResponse;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.SDKLogger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoSelectHost {


    /**
     * Candidate base URLs. The list is static, so the replacement made under the flags below stays
     * in effect for every later call.
     */
    private static List<String> mHosts = new ArrayList<String>() {{
        add("https://sdk.mobile-sdk.example");
    }};

    /**
     * Raised only when an entry answer has status success, after which later answers are ignored.
     * Only a call with reset true lowers it.
     */
    private static boolean set;
    /**
     * Counts transport failures across retry rounds. Retries pass reset false, so only a fresh
     * call with reset true sets it back to zero.
     */
    private static int FailCount;

    // Sends the entry request to every candidate host; the first successful answer selects the host.
    public static void AutoSelect(Context context, boolean reset) {
        if (reset) {
            FailCount = 0;
            set = false;
        }
        // With any of these flags the only candidate is the host RemoteRequestUrl already holds,
        // for example the one chosen by setHostType.
        if (RemoteRequestUrl.IsDebug
                || RemoteRequestUrl.IsChessClass
                || RemoteRequestUrl.IsTwCheck
                || RemoteRequestUrl.IsKoLocal
                || RemoteRequestUrl.IsUsEu) {
            mHosts.clear();
            mHosts.add(RemoteRequestUrl.getHOST());
        }
        // The pool size equals the host count, so all entry requests run at once. Each request
        // uses its index as NoHttp's what.
        RequestQueue requestQueue = NoHttp.newRequestQueue(mHosts.size());

        for (int i = 0; i < mHosts.size(); i++) {
            String host = mHosts.get(i);
            SDKLogger.e("-", host);
            final int hostIndex = i;
            Map<String, Object> map = new HashMap<>();
            map.put("app_id", MFContext.appid);
            map.put("dv_type", "0");
            map.put("v_app", AppUtils.getAppVersionName(context));
            map.put("v_sdk", MFContext.SDK_VERSION);
            map.put("dv_id", MFContext.androidId);
            // The signature covers the five fields above and is added last, so it is not part of
            // its own input.
            map.put("signature", Crypto.MakeSignature2(map));

            Request<String> login_request = NoHttp.createStringRequest(host + "/rest/v3/entry", RequestMethod.POST);
            login_request.add(map);
            requestQueue.add(i, login_request, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    if (set) {
                        return;
                    }
                    try {
                        // The host is recorded before the status is checked, so every answer
                        // reaching this point changes the base URL for later requests.
                        RemoteRequestUrl.setHOST(mHosts.get(hostIndex));

                        String body = response.get();
                        SDKLogger.e("AutoSelectResponse", body);
                        BaseResponse<Init> init = JSONObject.parseObject(body, new TypeReference<BaseResponse<Init>>() {
                        });
                        // A missing or non-success status reports code 1003 with the server
                        // message, which reads "null" when absent. set stays false.
                        if (init.status == null || !init.status.equals("success")) {
                            MF.mfContext.imfListener.onFailed(IMFListener.INIT, 1003, "" + init.message);
                        } else {
                            set = true;

                            // A missing data or config object throws here and ends in the 1002
                            // report below.
                            MFConfig config = init.data.config;
                            ECache.get(context).put("mf_config", config);
                            //FB_Page
                            RemoteRequestUrl.FB_Page = config.getFacebook_page();
                            //Customer
                            RemoteRequestUrl.Customer = config.getCustomer();
                            RemoteRequestUrl.User_Center = config.getUser_center();

                            // An empty or missing URL keeps the previous gameHubUrl.
                            if (config.getGamehub_url() != null && !config.getGamehub_url().isEmpty()) {
                                RemoteRequestUrl.gameHubUrl = config.getGamehub_url();
                            }

                            UpdateInfo.mContent = init.data.notice.content;
                            UpdateInfo.mHref = init.data.notice.href;
                            UpdateInfo.mForce = init.data.notice.force;
                            UpdateInfo.cs_ctrl = config.getCs_ctrl() == null ? "0" : config.getCs_ctrl();
                            UpdateInfo.assess_ctrl = config.getAssess_ctrl() == null ? "0" : config.getAssess_ctrl();
                            UpdateInfo.theme = config.getTheme() == null ? "" : config.getTheme();
                            UpdateInfo.with_messenger = config.getWith_messenger() != null ? config.getWith_messenger() : "0";
                            UpdateInfo.LTV_THRESHOLD = config.getDr_limit();
                            SDKLogger.d("U:", UpdateInfo.string());

                            // Device users are cached only when present, so an empty list leaves
                            // the earlier cache entry in place.
                            if (init.data.device_users != null && !init.data.device_users.isEmpty()) {
                                ECache.get(context).put("mf_account", new DeviceUsers(init.data.device_users));
                            }
                            if (init.data.user != null) {
                                ECache.get(context).put("token", init.data.user.getToken());

                                // A non-empty notice hands the user JSON to MF.ForceUpdate and
                                // returns before onSuccess, the analytics events and the queue
                                // cancel.
                                if (UpdateInfo.mContent != null && !UpdateInfo.mContent.isEmpty()) {
                                    MF.ForceUpdate(context, JSONObject.toJSONString(init.data.user));
                                    return;
                                }
                                MF.mfContext.imfListener.onSuccess(IMFListener.INIT, JSONObject.toJSONString(init.data.user));

                                if (init.data.user.getNew() == 1) {
                                    FBAppsflyer.getInstance().registerEvent(context);
                                }
                                FBAppsflyer.getInstance().loginEvent(context);
                            } else {
                                // An answer with success status but no user is reported as a ban
                                // with the server message.
                                MF.mfContext.imfListener.onQuit(IMFListener.BANNED, "" + init.message);
                            }
                        }
                        // Cancels the other hosts' requests after a success or a non-success
                        // status alike.
                        requestQueue.cancelAll();
                    } catch (Exception e) {
                        SDKLogger.e("AutoSelectException", e.getMessage());
                        MF.mfContext.imfListener.onFailed(IMFListener.INIT, 1002, "fail config!");
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    FailCount += 1;
                    // Up to five failures each start a new round over all hosts. For example, with
                    // one host, failures one to five each retry and the sixth reports code 201.
                    if (FailCount <= 5 && !set) {
                        AutoSelect(context, false);
                    } else {
                        MF.mfContext.imfListener.onFailed(IMFListener.INIT, 201, "network exception!");
                    }
                }

                @Override
                public void onFinish(int what) {

                }
            });
        }
    }
}

/*
 * Receives requests from Unity, mostly as JSON strings, and turns each into a call on the MFSdk
 * singleton or an Android UI action, usually posted to the UI thread with runOnUiThread. Login
 * state lives in static fields on PlatformProxy (isInit, LoginCode, LoginMessage, isLogin,
 * isLoginSever); handlers read them to gate payment, tutorial and page actions, and write them on
 * data upload, account switch, logout and exit. Results go back either through sdkProxy callbacks
 * (login, logout, pay, permission and share) or as JSON objects through SendMessageToUnity. A
 * static dialog field holds the latest keyboard input dialog so that closeInput and HideKeyBoard
 * can reach it. Two instance flags and a one-second timer decide whether that dialog may close and
 * what it reports when it does.
 */
package com.telnezo.bee.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.cydetix.sdk.ApplicationProxy;
import com.cydetix.sdk.PlatformSDKProxy;
import com.cydetix.sdk.PlatformType;
import com.cydetix.sdk.UnitySDKEventProxy;
import com.cydetix.utils.Debug;
import com.cydetix.utils.IOKit;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.CountryInfo;
import com.dropbox.mfsdk.enums.ADSource;
import com.dropbox.mfsdk.enums.ADType;
import com.dropbox.mfsdk.enums.GroupType;
import com.dropbox.mfsdk.myinterface.NativeShareListener;
import com.dropbox.mfsdk.myinterface.OnLocalCountryListener;
import com.dropbox.mfsdk.myinterface.ShareCallback;
import com.morefun.adsdk.MFAds;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges Unity requests to the MF SDK. Most handlers take a JSON string, and replies go back
 * through SendMessageToUnity under "Back_" names. When input fails to parse, the error is only
 * logged and no reply is sent. Most Get* handlers are the exception: they build their result before
 * the try block, so they always reply, possibly with an incomplete object.
 */
public class UnityEventProxy extends UnitySDKEventProxy {

    /**
     * Receives the login, logout, pay, permission and share results; set once in the constructor
     * and never replaced.
     */
    private final PlatformProxy sdkProxy;
    /**
     * Timer that re-enables closing the input dialog by an outside touch. Each ToggleKeyBoard call
     * replaces it, and its own onFinish sets it back to null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Static so that closeInput can reach the dialog without an instance. Each ToggleKeyBoard call
     * overwrites it and nothing resets it to null, so it can still point at a dismissed dialog;
     * HideKeyBoard checks isShowing for that reason.
     */
    private static OutsideClickDialog dialog = null;
    private String[] PM_MULTIPLE = new String[] {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "com.android.vending.BILLING"
    };

    /**
     * Set when the emoji button closes the dialog, so that onDismiss skips the Back_CloseInput
     * reply. Reset to false by each ToggleKeyBoard call.
     */
    private boolean isClickEmoji=false;
    /**
     * False for the first second after ToggleKeyBoard opens the dialog. During that time
     * onTouchOutside ignores touches, until the timer's onFinish sets it back to true.
     */
    private boolean isCanCloseInput=true;


    /**
     * 判断是否登陆
     */
    public static boolean isLogin() {
        return PlatformProxy.isLogin;
    }

    /**
     * 判断服务器登录
     */
    public static boolean isLoginSever() {
        // ToUploadGameData can set isLoginSever without isLogin being set. Checking the client
        // flag first makes such a state count as logged out.
        if (!isLogin()) {
            return false;
        }
        return PlatformProxy.isLoginSever;
    }

    /**
     * Constructor to initialize the proxy.
     *
     * @param activity The parent activity.
     * @param proxy    The plugin proxy.
     * @param channel  The channel name of the platform.
     */
    public UnityEventProxy(Activity activity, PlatformProxy proxy, String channel) {
        super(activity, channel);
        // The activity and channel go to the base constructor; only the result target is kept
        // here.
        this.sdkProxy = proxy;
    }

    @Override
    public void ToCustomizeEvent(String str) {
        // Only the "eventdata" string is forwarded to LogEvent, and any other keys are ignored. A
        // missing key or bad JSON is logged and the event is dropped.
        try {
            JSONObject jb = new JSONObject(str);
            String eventData = jb.getString("eventdata");
            MFSdk.getInstance().LogEvent(mainActivity, eventData);
        } catch (Exception exception) {
            Log.e("lw-","打点数据报错");
            exception.printStackTrace();
            Debug.Exception(exception);
        }
    }

    @Override
    public void RealLogin(String extInfo) {
        // Before SDK init completes, the error is logged on the UI thread and nothing reaches
        // sdkProxy.
        if (!PlatformProxy.isInit) {
            mainActivity.runOnUiThread(() -> Debug.Error("SDK 登陆失败: SDK 初始化 未完成"));
            return;
        }
        // Replays the stored login outcome instead of starting a new login. Only code 1 forwards
        // the saved message to onLoginSuccess; any other code is just logged.
        switch (PlatformProxy.LoginCode) {
            case 1:// 登录成功
                sdkProxy.onLoginSuccess(PlatformProxy.LoginMessage);
                break;
            default:
                Debug.Info("onSuccess code:" + PlatformProxy.LoginCode + " message:" + PlatformProxy.LoginMessage);
                break;
        }
    }

    /**
     * 调起登录
     */
    @Override
    public void ToLogin(String extInfo) {
        if (!PlatformProxy.isInit) {
            mainActivity.runOnUiThread(() -> Debug.Error("SDK 登陆失败: SDK 初始化 未完成"));
            return;
        }

        // Same init guard and code 1 handling as RealLogin. Code 2 also reports a logout with
        // result 1, codes 3 and 4 do nothing, and any other code is logged.
        switch (PlatformProxy.LoginCode) {
            case 1:// 登录成功
                sdkProxy.onLoginSuccess(PlatformProxy.LoginMessage);
                break;
            case 2:// 退出登录
                sdkProxy.onLogoutResult(1, PlatformSDKProxy.LoginMessage);
                break;
            case 3:
            case 4:
                break;
            default:
                Debug.Info("onSuccess code:" + PlatformProxy.LoginCode + " message:" + PlatformProxy.LoginMessage);
                break;
        }
    }

    @Override
    public void SwitchToLogin(String str) {
        // Forces the stored code to 1, so a later ToLogin or RealLogin reports success with
        // whatever LoginMessage holds. The reply always carries code 1, and the input string is
        // ignored.
        PlatformProxy.LoginCode = 1;
        JSONObject result = new JSONObject();
        try {
            result.put("code", 1);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetSwitchToLogin", result);
    }

    /**
     * 上传数据记录上传数据
     */
    @Override
    public void ToUploadGameData(String str) {
        try {
            // All four keys are required. A missing one throws before updateUserInfo, which leaves
            // isLoginSever unchanged.
            JSONObject jb = new JSONObject(str);
            String sId = jb.getString("sId");
            String sName = jb.getString("sName");
            String role = jb.getString("role");
            boolean isNewRole = jb.getBoolean("isNewRole");
            MFSdk.getInstance().updateUserInfo(mainActivity, sId, sName, role, isNewRole);
            // Server login is marked only after the SDK call returns. That flag unlocks ToPay,
            // ToTutorialCompletionEvent and the type 3 page of OpenAppPage.
            PlatformProxy.isLoginSever = true;
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    /**
     * 退出游戏
     */
    @Override
    public void ToExitGame(String str) {
        try {
            JSONObject jb = new JSONObject(str);
            boolean direct = jb.getBoolean("direct");
            // "direct" is required: without it getBoolean throws and nothing happens. The method
            // exits at once when direct is true or when the raw text lacks "title" anywhere,
            // including inside values. Example: {"direct":false} exits with no dialog.
            if (!str.contains("title") || direct) {
                PlatformProxy.isLogin = false;
                PlatformProxy.isLoginSever = false;
                ApplicationProxy.getInstance().exit();
                return;
            }

            mainActivity.runOnUiThread(() -> {
                String title = "", text1 = "", text2 = "", content = "";
                // Each getString that throws skips the ones after it, and those keep their empty
                // defaults. Example: if text1 is missing, title is set but text1, text2 and
                // content stay "".
                try {
                    title = jb.getString("title");
                    text1 = jb.getString("text1");
                    text2 = jb.getString("text2");
                    content = jb.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                dialog.setTitle(title);
                dialog.setMessage(content);
                // Only the positive button exits the app, and it clears both login flags first.
                // The negative button just lets the dialog close.
                dialog.setPositiveButton(text1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlatformProxy.isLogin = false;
                        PlatformProxy.isLoginSever = false;
                        ApplicationProxy.getInstance().exit();
                    }
                });
                dialog.setNegativeButton(text2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.create().show();
            });

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


    }

    /**
     * 切换账号
     */
    @Override
    public void ToSwitchAccount(String str) {
        // Both login flags are cleared as soon as switchAccount returns on the UI thread, not when
        // the new login finishes.
        mainActivity.runOnUiThread(() -> {
            MFSdk.getInstance().switchAccount(mainActivity);
            PlatformProxy.isLogin = false;
            PlatformProxy.isLoginSever = false;
        });
    }

    @Override
    public void ToLogout(String str) {
        // Does the same as ToSwitchAccount: the SDK switch flow, then both flags cleared.
        mainActivity.runOnUiThread(() -> {
            MFSdk.getInstance().switchAccount(mainActivity);
            PlatformProxy.isLogin = false;
            PlatformProxy.isLoginSever = false;
        });
    }

    /**
     * 调起支付
     */
    @Override
    public void ToPay(String str) {
        // Payment is ignored with no result unless isLoginSever passes, and that check needs both
        // login flags.
        if (!isLoginSever()) {
            return;
        }
        try {
            JSONObject jb = new JSONObject(str);
            String productId = jb.getString("productId");
            String price = jb.getString("price");
            // level is read only to make it required. A missing level throws and blocks the
            // payment.
            jb.getInt("level");
            String extInfo = jb.getString("extInfo");
            // An empty extInfo is reported to sdkProxy with code 0 and 101, and the pay center is
            // not opened.
            if ("".equals(extInfo) || extInfo == null) {
                Log.e("lw-","extInfo is empty");
                sdkProxy.onPayResult(0, "extInfo is empty",101);
                return;
            }
            // The pay center opens on the UI thread. This method reports no result for it, except
            // for the empty extInfo case above.
            mainActivity.runOnUiThread(new Runnable() {// 显示支付界面
                @Override
                public void run() {
                    MFSdk.getInstance().OpenPayCenter(mainActivity, productId, price, extInfo);
                }
            });
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    /**
     * 调起新手教程完成打点
     */
    @Override
    public void ToTutorialCompletionEvent(String str) {
        // Skipped unless the server login check passes; no reply is sent either way.
        if (!isLoginSever()) {
            return;
        }
        MFSdk.getInstance().tutorialCompletionEvent(mainActivity);
    }

    /**
     * 权限
     */
    @Override
    public void ToPermissions(String str) {
        // A parse error is caught, but the request still goes ahead with whatever entries were
        // read. Example: bad JSON yields an empty permission array, which is passed on as is.
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONObject jb = new JSONObject(str);
            JSONArray array = jb.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            Debug.Exception(e);
        }

        String[] permissions = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            permissions[i] = list.get(i);
        }

        mainActivity.runOnUiThread(() -> {
            // Each outcome maps to a code for sdkProxy: 1 for granted, 0 for denied (after an
            // alert), and 2 for always denied then cancelled.
            MFSdk.requestPermissions(mainActivity, new MF.OnPermissionListener() {

                @Override
                public void onPermissionGranted() {
                    sdkProxy.onRequestedPermissionsResult(1, "授权成功");
                }

                @Override
                public void onPermissionDenied() {
                    Alert("禁止权限某些功能无法正常使用");
                    sdkProxy.onRequestedPermissionsResult(0, "用户拒绝授权");
                }

                @Override
                public void onAlwaysDeniedAndCancel() {
                    sdkProxy.onRequestedPermissionsResult(2, "用户取消");
                }
            }, permissions);
        });
    }

    /**
     * 获取商品订阅信息
     */
    @Override
    public void GetSubscriptSkuPriceInfo(String str) {
        // The reply is sent only from the SDK callback. If parsing fails, the callback is never
        // registered, so no Back_GetSubscriptSkuPriceInfo goes out.
        try {
            JSONObject jb = new JSONObject(str);
            JSONArray array = jb.getJSONArray("list");
            ArrayList<String> productIds = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                productIds.add(array.getString(i));
            }
            MFSdk.getInstance().getSubscriptSkuPriceInfo(mainActivity, productIds, new MF.OnSkuPriceInfoCallback() {
                @Override
                public void onSuccess(Map<String, String> result) {
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("code", 1);
                        // On success, the SDK's price map is placed under "message" next to code
                        // 1.
                        jb.put("message", result);

                    } catch (Exception e) {
                        Debug.Exception(e);
                    }
                    SendMessageToUnity("Back_GetSubscriptSkuPriceInfo", jb);
                }

                @Override
                public void onFailed(Throwable errorMsg) {
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("code", 0);
                        // Each put replaces the previous "list" value, so the failure reply ends
                        // with an empty JSON object under "list", after code 0 and the error text.
                        jb.put("message", errorMsg.toString());
                        jb.put("list", new ArrayList());
                        jb.put("list", new JSONObject[0]);
                        jb.put("list", new JSONObject());
                    } catch (Exception e) {
                        Debug.Exception(e);
                    }
                    SendMessageToUnity("Back_GetSubscriptSkuPriceInfo", jb);
                }
            });
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }


    @Override
    public void GetManageSkuPriceInfo(String str) {
        try {
            JSONObject jb = new JSONObject(str);
            JSONArray array = jb.getJSONArray("list");
            ArrayList<String> productIds = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                productIds.add(array.getString(i));
            }
            MFSdk.getInstance().getManageSkuPriceInfo(mainActivity, productIds, new MF.OnSkuPriceInfoCallback() {
                @Override
                public void onSuccess(Map<String, String> result) {
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("code", 1);
                        jb.put("message", result);

                    } catch (Exception e) {
                        Debug.Exception(e);
                    }
                    SendMessageToUnity("Back_GetManageSkuPriceInfo", jb);
                }

                @Override
                public void onFailed(Throwable errorMsg) {
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("code", 0);
                        jb.put("message", errorMsg.toString());
                    } catch (Exception e) {
                        Debug.Exception(e);
                    }
                    SendMessageToUnity("Back_GetManageSkuPriceInfo", jb);
                }
            });
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    /**
     * 广告打点开始
     */
    @Override
    public void AdvertisingEventStart(String str) {
        try {
            JSONObject jb = new JSONObject(str);
            int channel = jb.getInt("source");//3 admob, 其他 facebook
            int format = jb.getInt("type");
            // Any source other than PlatformType.Admob counts as facebook. Type 1 maps to
            // encourage, 2 to table_screen, and any other value to banner; for example, both 0 and
            // 3 give banner. The SDK receives the cn() values, not the enums.
            ADSource source = channel == PlatformType.Admob ? ADSource.admob : ADSource.facebook;
            ADType type = format == 1 ? ADType.encourage : (format == 2 ? ADType.table_screen : ADType.banner);
            MFSdk.getInstance().adStartEvent(mainActivity, source.cn(), type.cn());

        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    /**
     * 广告打点结束
     */
    @Override
    public void AdvertisingEventEnd(String str) {
        try {
            JSONObject jb = new JSONObject(str);
            int channel = jb.getInt("source");//3 admob, 其他 facebook
            int format = jb.getInt("type");
            ADSource source = channel == PlatformType.Admob ? ADSource.admob : ADSource.facebook;
            ADType type = format == 1 ? ADType.encourage : (format == 2 ? ADType.table_screen : ADType.banner);
            // Uses the same source and type mapping as AdvertisingEventStart, but reports the
            // completion event.
            MFSdk.getInstance().adCompleteEvent(mainActivity, source.cn(), type.cn());
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }


    /**
     * 分享文本到其他平台
     */
    @Override
    public void ShareTextToPlatform(String str) {
        try {
            JSONObject jb = new JSONObject(str);
            // title is required even for Line, which shares only content; a missing title blocks
            // every type.
            int type = jb.getInt("type");
            String title = jb.getString("title");
            String content = jb.getString("content");

            // Discord and FaceBook are only logged, and a type with no case is ignored silently.
            // Neither path sends a result to sdkProxy.
            switch (type) {
                case PlatformType.Line:
                    mainActivity.runOnUiThread(() -> {
                        MFSdk.getInstance().shareTextToLine(mainActivity, content, new ShareCallback() {

                            @Override
                            public void onSuccess() {
                                // Line results go to sdkProxy as 1 for success, 2 for cancel and 0
                                // for failure, each with "Line" and the shared text.
                                sdkProxy.onShareResult(1, "Line", content);
                            }

                            @Override
                            public void onCancel() {
                                sdkProxy.onShareResult(2, "Line", content);
                            }

                            @Override
                            public void onFailure(String message) {
                                sdkProxy.onShareResult(0, "Line", content);
                            }
                        });
                    });
                    break;
                case PlatformType.Discord:
                    Debug.Error("Discord Share No Implementation");
                    break;
                case PlatformType.FaceBook:
                    Debug.Error("FaceBook Share No Implementation");
                    break;
                case PlatformType.Native:
                    // Unlike the Line branch, this call runs on the calling thread, not the UI
                    // thread.
                    MFSdk.getInstance().nativeShare(mainActivity, title, content, new NativeShareListener() {
                        // Stores the target that onShared reports, so that onSuccess can pass it
                        // on. It stays empty if onSuccess arrives without an earlier onShared.
                        String shareFlatten ="";
                        @Override
                        public void onShared(ComponentName componentName) {
                            shareFlatten =componentName.flattenToString();

                            Debug.Info( ChannelName +" 本地分享文本到: " +shareFlatten);

                        }

                        @Override
                        public void onSuccess() {
                            Debug.Info( ChannelName +" 本地分享文本成功");
                            // Only success is reported to sdkProxy from this listener.
                            sdkProxy.onShareResult(1,shareFlatten,content);
                        }

                    });

            }
        } catch (Exception e) {
            Debug.Exception(e);
        }

    }

    /**
     * Returns null when the file cannot be opened or read, and also when BitmapFactory cannot
     * decode its contents.
     */
    private Bitmap imgPathToBitmap(String filePath){
        Bitmap bitmap = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filePath));//加载路径
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 分享本地图片到社交平台
     */
    @Override
    public void ShareImageToPlatform(String str) {

        try {
            JSONObject jb = new JSONObject(str);
            int type = jb.getInt("type");
            // The "uri" key holds a file path. imgFile keeps that path so the source file can be
            // deleted after the share.
            String filePath = jb.getString("uri");
            Log.e("lw-","文件路径："+filePath);
            File imgFile = new File(filePath);

            // The image is inserted into MediaStore under the title "myFile", and shares use that
            // content uri, kept by this share's callbacks alone. If the bitmap cannot be built, the
            // insert yields no uri, Uri.parse throws on null, and the catch ends the call with
            // nothing shared.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(mainActivity.getContentResolver(), imgPathToBitmap(filePath), "myFile", null));
            // Each branch shares the MediaStore copy, not the original file.
            switch (type) {
                case PlatformType.Line:
                {
                    mainActivity.runOnUiThread(() -> {
                        MFSdk.getInstance().shareImageToLine(mainActivity, uri, new ShareCallback() {
                            @Override
                            public void onSuccess() {
                                // Success and cancel report the MediaStore uri, failure reports
                                // the SDK message, and each then deletes both the file and the
                                // MediaStore row.
                                sdkProxy.onShareResult(1, "Line", uri.toString());
                                deleteImageFile(imgFile, uri);
                            }

                            @Override
                            public void onCancel() {
                                sdkProxy.onShareResult(2, "Line", uri.toString());
                                deleteImageFile(imgFile, uri);
                            }

                            @Override
                            public void onFailure(String message) {
                                sdkProxy.onShareResult(0, "Line", message);
                                deleteImageFile(imgFile, uri);
                            }
                        });
                    });
                }
                break;
                case PlatformType.Discord:
                    Debug.Error("Discord Share No Implementation");
                    break;
                case PlatformType.FaceBook:
                {
                    mainActivity.runOnUiThread(() -> {
                        MFSdk.getInstance().shareImageToFacebook(mainActivity, uri, new ShareCallback() {
                            @Override
                            public void onSuccess() {
                                // Mirrors the Line branch, with "Facebook" as the reported
                                // platform name.
                                sdkProxy.onShareResult(1, "Facebook", uri.toString());
                                deleteImageFile(imgFile, uri);
                            }

                            @Override
                            public void onCancel() {
                                sdkProxy.onShareResult(2, "Facebook", uri.toString());
                                deleteImageFile(imgFile, uri);
                            }

                            @Override
                            public void onFailure(String message) {
                                sdkProxy.onShareResult(0, "Facebook", message);
                                deleteImageFile(imgFile, uri);
                            }
                        });
                    });
                }
                break;
                case PlatformType.Native:
                    // Runs on the calling thread. Only onSuccess reports a result and deletes the
                    // two copies, reporting the target stored by onShared.
                    MFSdk.getInstance().nativeShare(mainActivity, uri, new NativeShareListener() {
                        String shareFlatten ="";
                        @Override
                        public void onShared(ComponentName componentName) {
                            shareFlatten = componentName.flattenToString();
                            Debug.Info( ChannelName +" 本地分享图片到: " +shareFlatten);
                        }

                        @Override
                        public void onSuccess() {
                            sdkProxy.onShareResult(1,shareFlatten,uri.toString());
                            deleteImageFile(imgFile, uri);
                        }

                    });
            }
        } catch (Exception e) {
            Debug.Exception(e);
        }

    }

    /**
     * 分享回调结束
     */
    private void deleteImageFile(File imgFile, Uri uri) {
        // Removes the source file given by Unity and the MediaStore row made for the share. The
        // boolean and row-count results are not checked.
        imgFile.delete();
        mainActivity.getContentResolver().delete(uri, null, null);
    }

    @Override
    public void GetSDKVersionName(String str) {
        JSONObject result = new JSONObject();
        try {
            // The version comes straight from MFSdk under the key "version", and the input string
            // is ignored.
            result.put("version", MFSdk.getInstance().getSdkVersionName());
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetSDKVersionName", result);
    }

    @Override
    public void GetAppIDKey(String str) {
        JSONObject result = new JSONObject();
        try {
            // Values come from the APP constants and go out under "key" and "id".
            result.put("key", APP.KEY);
            result.put("id", APP.ID);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetAppIDKey", result);
    }

    /**
     * 获取Key
     */
    @Override
    public void GetAppEndPoint(String str) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jb = null;
            // A CustomData.json in app storage takes precedence over the copy packaged in the APK
            // assets.
            if (IOKit.IsStorageFileExist(mainActivity, "CustomData.json")) {
                jb = IOKit.ReadStorageFileJson(mainActivity, "CustomData.json");
            } else {
                jb = IOKit.ReadApkAssetsJson(mainActivity, "CustomData.json");
            }

            if (jb != null) {
                String app_key = jb.getString("APP_KEY");
                String end_Point = jb.getString("ENDPOINT");
                result.put("app_key", app_key);
                result.put("end_Point", end_Point);
            } else {
                // With no file readable, the reply carries "url" rather than app_key and
                // end_Point. A missing key throws, leaving the result empty, but it is
                // still sent.
                result.put("url", "not found");
            }

        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetAppEndPoint", result);
    }

    /**
     * 获取官网设置地址
     */
    @Override
    public void GetAppSettingUrl(String str) {
        JSONObject result = new JSONObject();
        try {
            JSONObject jb = null;
            if (IOKit.IsStorageFileExist(mainActivity, "CustomData.json")) {
                jb = IOKit.ReadStorageFileJson(mainActivity, "CustomData.json");
            } else {
                jb = IOKit.ReadApkAssetsJson(mainActivity, "CustomData.json");
            }
            // Reads the same file with the same storage-before-assets order as GetAppEndPoint.
            if (jb != null) {
                String app_key = jb.getString("APP_KEY");
                String end_Point = jb.getString("ENDPOINT");
                // No encoding or slash handling is applied. Example: ENDPOINT "E" and APP_KEY "K"
                // give "E/setting?app_id=K".
                String url = end_Point + "/setting?app_id=" + app_key;
                result.put("url", url);
            } else {
                // Success and failure both use the "url" key, so Unity can tell them apart only by
                // comparing the value with "not found".
                result.put("url", "not found");
            }

        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetAppSettingUrl", result);
    }

    /**
     * 获取本地国家信息
     */
    @Override
    public void GetLocalCountry(String str) {
        // The reply is sent from the listener: code 1 with countryCode and countryName, or code 0
        // with the error text.
        MFSdk.getInstance().getLocalCountry(new OnLocalCountryListener() {
            @Override
            public void onSuccess(CountryInfo info) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", 1);
                    result.put("countryCode", info.getCountryCode());
                    result.put("countryName", info.getCountryName());
                } catch (Exception e) {
                    Debug.Exception(e);
                }
                SendMessageToUnity("Back_GetLocalCountry", result);
            }

            @Override
            public void onFailure(String error) {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", 0);
                    result.put("error", error);
                } catch (Exception e) {
                    Debug.Exception(e);
                }
                SendMessageToUnity("Back_GetLocalCountry", result);
            }
        });
    }

    /**
     * 打开官网页面
     */
    @Override
    public void OpenAppPage(String str) {
        try {
            JSONObject jb = new JSONObject(str);
            // Type 1 opens feedback with no login check. Type 2 needs client login and type 3
            // needs server login; otherwise each returns silently. Types 4 and 5 hide and show the
            // floating view, 6 calls openFs, and any other value does nothing.
            int type = jb.getInt("type");
            switch (type) {
                case 1://客服
                {
                    mainActivity.runOnUiThread(() -> {
                        MFSdk.getInstance().openFeedback(mainActivity);
                        Debug.Info("用户 打开 打开客服");
                    });
                    break;
                }
                case 2://个人中心
                {
                    if (!isLogin()) return;
                    mainActivity.runOnUiThread(() -> {
                        // The floating view is shown before the user center or game hub opens.
                        MFSdk.getInstance().showFloatView(mainActivity);
                        MFSdk.getInstance().openUserCenter(mainActivity);
                        Debug.Info("用户 打开 个人中心");
                    });
                    break;
                }
                case 3://游戏圈
                {
                    if (!isLoginSever()) return;
                    mainActivity.runOnUiThread(() -> {
                        MFSdk.getInstance().showFloatView(mainActivity);
                        MFSdk.getInstance().openGameHub(mainActivity, new MF.OnOpenGameHubListener() {
                            @Override
                            public void onSuccess() {
                                Debug.Info("用户 打开 游戏圈页面 成功");
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMessage) {
                                // A hub failure is shown to the user as an alert with its code and
                                // message; a success is only logged.
                                Alert("Open Game Hub Failed Code:" + errorCode + " Message:" + errorMessage);
                            }
                        });
                    });
                    break;
                }
                case 4: {
                    mainActivity.runOnUiThread(() -> {
                        Debug.Info("隐藏悬浮框");
                        MFSdk.getInstance().hideFloatView();
                    });
                    break;
                }
                case 5: {
                    mainActivity.runOnUiThread(() -> {
                        Debug.Info("显示悬浮框");
                        MFSdk.getInstance().showFloatView(mainActivity);
                    });
                    break;
                }
                case 6: {
                    mainActivity.runOnUiThread(() -> {
                        Debug.Info("打开粉丝页");
                        MFSdk.getInstance().openFs(mainActivity);
                    });
                    break;
                }
            }
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    /**
     * 打开自定义页面
     */
    @Override
    public void OpenWebView(String str) {
        try {
            JSONObject jb = new JSONObject(str);
            // A missing url throws before anything is posted, so no web view opens.
            String url = jb.getString("url");
            mainActivity.runOnUiThread(() -> {
                MFSdk.getInstance().showWebView(mainActivity, url);
            });

        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    /**
     * 打开 Discord Facebook页面
     */
    @Override
    public void OpenGroupPage(String str) {
        try {
            JSONObject jb = new JSONObject(str);
            int type = jb.getInt("type");

            // 1 selects discord, and any other value, including 0, falls to facebook.
            GroupType groupType = type == 1 ? GroupType.discord : GroupType.facebook;
            mainActivity.runOnUiThread(() -> {
                MFSdk.getInstance().openGroupPage(mainActivity, groupType);
            });

        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    /**
     * 打开评价页面
     */
    @Override
    public void OpenPositiveVote(String str) {
        try {
            JSONObject jb = new JSONObject(str);
            // The three strings are read only to make them required; evaluateByCore receives none
            // of them.
            jb.getString("title");
            jb.getString("content");
            jb.getString("buttonText");
            // A null mfContext is treated as the SDK not being initialized: an alert is shown and
            // no rating page opens.
            if (MFSdk.mfContext == null) {
                sdkProxy.Alert("please init first!");
                return;
            }
            mainActivity.runOnUiThread(() -> {
                MFSdk.evaluateByCore(mainActivity);
            });

        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    @Override
    public void RecordOnGameLaunch() {
        Debug.Log("客户端打点日志 RecordOnGameLaunch +++");
        // Sends an open_game event with the device model as the args value, through the
        // two-argument overload.
        SetClientLogData("open_game", Build.MODEL);
    }


    /**
     * 来源于 unity 侧设置打点日志
     */
    @Override
    public void SetClientLogData(String str) {
        Debug.Log("SetClientLogData -->" + str);
        // An empty string is rejected before parsing, with only an error log.
        if (str.isEmpty()) {
            Debug.Error("SetClientLogData event 不能为空");
            return;
        }
        try {
            // Both "event" and "user_uid" are required. Parse failures go to the debug log only,
            // and no event is recorded.
            JSONObject event = new JSONObject(str);
            String param = event.getString("event");
            String args = event.getString("user_uid");
            SetClientLogData(param, args);
        } catch (Exception exception) {
            Debug.Log("SetClientLogData param 参数解析异常" + exception.getMessage());
        }
    }

    @Override
    public void SetClientLogData(String param,String args){
        Debug.Log("SetClientLogData with override  param-->"+param);
        Debug.Log("SetClientLogData with override  args-->"+args);
        // Both entry points end here, so every client log event from this class reaches
        // ClientLogRecorder with false as its middle argument.
        ClientLogRecorder.getInstance().SetClientLogData(param,false,args);

    }

    /**
     * 立即上传剩余保存的日志
     */
    @Override
    public void SetClientLogBeforeExit() {
        Debug.Log("游戏即将结束,上传剩余保存日志");
        // Asks ClientLogRecorder to send the log entries it still holds.
        ClientLogRecorder.getInstance().ToSendClientLog();
    }

    @Override
    public void NotifyCrash() {
        // The crash notice is sent to Unity with a null payload.
        SendMessageToUnity("NotifyOnGameCrash",null);

    }


    public void SetClientExceptionData(String args){
        // Passes the text to ClientLogRecorder unchanged, without parsing it.
        ClientLogRecorder.getInstance().SetClientExceptionData(args);
    }

    /**
     * 绑定账号
     */
    @Override
    public void BindAccount(String str) {
        // Called on the calling thread, with no login check and no reply; the input string is
        // ignored.
        MFSdk.getInstance().bindAccount(mainActivity);
    }



    @Override
    public void GetNativePrice(String str) {
        // The price lookup starts on the UI thread. The reply comes later, from the SDK callback,
        // as Back_NativePrice.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getProductPrice();
            }
        });
    }


    private void getProductPrice() {
        // The product id list is fixed here; GetNativePrice ignores its input string.
        ArrayList<String> productIds = new ArrayList<>();
        productIds.add("comiclockworkenbee6");
        productIds.add("comiclockworkenbee12");
        productIds.add("comiclockworkenbee25");
        productIds.add("comiclockworkenbee30");
        productIds.add("comiclockworkenbee60");
        productIds.add("comiclockworkenbee68");
        productIds.add("comiclockworkenbee128");
        productIds.add("comiclockworkenbee328");
        productIds.add("comiclockworkenbee648");
        productIds.add("comiclockworkenbee98");

        Log.e("lw-","开始调用sdk价格");
        //1. 首先查询productIds 的商品信息
        MFSdk.getInstance().getManageSkuPriceInfo(mainActivity, productIds, new MF.OnSkuPriceInfoCallback() {
            @Override
            public void onSuccess(Map<String, String> result) {
                Log.e("lw-","获取sdk价格成功");
                //2.1 把商品id和价格分别放入两个list，价格另外用#拼接成字符串一起回传
                ArrayList<String> product = new ArrayList<String>();
                ArrayList<String> price = new ArrayList<String>();

               //value的值就是价格

                for (String key: result.keySet()) {
                    product.add(key);
                }

                for  (String value: result.values()) {
                    price.add(value);
                }

                // Every price is followed by "#", including the last one. Example: prices "6.99"
                // and "12.99" give "6.99#12.99#", and an empty map gives "".
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < price.size(); i++) {
                    stringBuilder.append(price.get(i)).append("#");
                }
                Log.e("lw-", stringBuilder.toString());
                ToShowNativePrice(1,product,price,stringBuilder.toString());
            }

            @Override
            public void onFailed(Throwable errorMsg) {
                //2.2 回传错误信息
                Log.e("lw-","获取价格失败："+errorMsg.getMessage());
                errorMsg.printStackTrace();
                // On failure, code 0 is sent with null product, price and price string.
                ToShowNativePrice(0,null,null,null);
            }
        });
    }

    private void ToShowNativePrice(int code, ArrayList<String> productId , ArrayList<String> price, String priceStr) {
        JSONObject jsonResult = new JSONObject();

        try {
            jsonResult.put("code", code);
            // In org.json, put with a null value removes the key, so a failure reply carries only
            // code and platform.
            jsonResult.put("productId", productId);
            jsonResult.put("price", price);
            jsonResult.put("priceListStr",priceStr);
            jsonResult.put("platform", "Android");
        } catch (Exception ex) {
            Debug.Exception(ex);
        }
        SendMessageToUnity("Back_NativePrice",jsonResult);
    }

    @Override
    public void ShowAdvertising(String str) {
        try {
            JSONObject jb = new JSONObject(str);
            int type = jb.getInt("type");
            // Only type 1, a rewarded video, is handled. Other types do nothing, and no result is
            // sent from here.
            switch (type) {

                case 1: { //激励视频
                    MFAds.showRewarded();
                }
                break;

            }
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }


    @Override
    public  void ToggleKeyBoard(String str){

        try {
            JSONObject jb = new JSONObject(str);
            String inputContent = jb.getString("inputContent");
            String sendBtnText = jb.getString("sendBtnTxt");
            // There is no runOnUiThread here, so the caller's thread must have a Looper, because
            // the dialog and the CountDownTimer are created directly. Each call builds a new
            // dialog and overwrites the static field; an earlier dialog that is still showing is
            // not dismissed here.
            dialog = new OutsideClickDialog(this.mainActivity, R.style.transparent_dialog) {
                @Override
                protected void onTouchOutside() {

                    if (isCanCloseInput == false)
                        return;

                    // This dismisses the dialog held by the static field, which is the latest one.
                    // Its onDismiss then reports Back_CloseInput.
                    dialog.dismiss();

                }
            };
            dialog.setContentView(R.layout.dialog_edit);
            // The platform's own close-on-outside-touch is off, so outside closing goes through
            // onTouchOutside and its flag. setCancelable(true) still lets the Back key dismiss the
            // dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(true);

            // Both flags are reset for the new dialog: no emoji click yet, and outside touches
            // blocked until the timer ends.
            isClickEmoji = false;
            isCanCloseInput = false;

            // 弹出后1秒内不允许点击外部关闭
            countDownTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // After one second, outside touches may close the dialog. The timer then
                    // cancels itself and clears its field.
                    isCanCloseInput = true;
                    if (countDownTimer != null)
                    {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                }
            };
            countDownTimer.start();

            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);

            StrokeTextView sendTxt = dialog.findViewById(R.id.sendTxt);
            sendTxt.setText(sendBtnText);

            EditText editText = dialog.findViewById(R.id.input_edit);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // Focus is requested before show, so that the keyboard opened in onShow goes to this
            // field.
            editText.requestFocus();

            editText.setText(inputContent);
            // Puts the cursor after the pre-filled text.
            editText.setSelection(editText.getText().length());

            Button emojiBtn = dialog.findViewById(R.id.emoji_btn);
            emojiBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Set before dismiss so that onDismiss skips Back_CloseInput; Unity gets
                    // Back_EmojiClick with the current text instead.
                    isClickEmoji = true;

                    //点击emoji按钮
                    JSONObject data = new JSONObject();
                    try {
                        data.put("content", editText.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SendMessageToUnity("Back_EmojiClick", data);

                    dialog.dismiss();

                }
            });

            Button sendBtn = dialog.findViewById(R.id.send_btn);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back_SendClick is sent even for empty text. The dialog closes only when the
                    // text was not empty, and the field is cleared either way. Example: an empty
                    // input sends content "" and the dialog stays open.
                    String content = editText.getText().toString();

                    //点击发送按钮
                    JSONObject data = new JSONObject();
                    try {
                        data.put("content", editText.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SendMessageToUnity("Back_SendClick", data);


                    if (!"".equals(content)) {
                        // The dismiss listener runs from a posted message, after the field is
                        // cleared below, so its Back_CloseInput carries empty content.
                        dialog.dismiss();
                    }

                    editText.setText("");
                }
            });

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The keyboard is requested in onShow, once the dialog window exists; a null
                    // service is skipped.
                    InputMethodManager inputMethodManager
                            = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(editText, 0);
                    }
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    // Every dismissal other than the emoji path reports Back_CloseInput with the
                    // field text, whether it came from an outside touch, the Back key, send or
                    // closeInput.
                    if (isClickEmoji == false) {
                        //触摸关闭
                        JSONObject data = new JSONObject();
                        try {
                            data.put("content", editText.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        SendMessageToUnity("Back_CloseInput", data);

                    }

                }
            });

            dialog.show();

        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    public static void closeInput(){
        // Since the field is never cleared, this can reach a dialog that is already dismissed, and
        // dismiss on it has no effect.
        if (dialog != null){
            dialog.dismiss();
        }
    }

    @Override
    public void HideKeyBoard(String str){
        mainActivity.runOnUiThread(() ->
        {
            InputMethodManager inputMethodManager = (InputMethodManager) mainActivity.
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            // The keyboard belongs to the window with input focus: the input dialog while it shows.
            Window window = dialog != null && dialog.isShowing() ? dialog.getWindow() : mainActivity.getWindow();
            // Flag 0 places no extra condition on hiding the keyboard.
            inputMethodManager.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
        });

    }

    @Override
    public void ToPreRegister(String str) {
        try {
            JSONObject jb = new JSONObject(str);
            // extInfo is required. Errors are only printed and no reply is sent.
            String extInfo = jb.getString("extInfo");

            // Passes extInfo to the SDK together with the purchase listener from SDKListener.
            MFSdk.getInstance().initiateExtInfo(mainActivity, SDKListener.purchase, extInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

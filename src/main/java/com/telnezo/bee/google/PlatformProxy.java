/*
 * Platform SDK proxy that turns login and payment callbacks into JSON messages sent to the game.
 * onLoginSuccess parses the login info, sets isLogin, records an sdk_login_finish event with the
 * uuid, and sends the login data and whether the user is a visitor. For Facebook or Google users
 * it also looks up an avatar URL and sends it as a separate message, which in the Facebook case
 * arrives asynchronously. onPayResult forwards the payment status, info and delivery status under
 * OnPay.
 */
package com.telnezo.bee.google;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.cydetix.sdk.PlatformSDKProxy;
import com.cydetix.sdk.SDKWrapper;
import com.cydetix.utils.Debug;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformProxy extends PlatformSDKProxy {


    /**
     * isLogin is set in onLoginSuccess; isLoginSever is not written anywhere in this class.
     */
    public static boolean isLogin = false;
    public static boolean isLoginSever = false;

    public PlatformProxy(Activity activity, String name) {
        super(activity, name);
    }

    public boolean signature(String info) {



        return true;
    }


    @Override
    public void onLoginSuccess(String info) {
        boolean verify = signature(info);
        if (!verify) {
            Debug.Error(ChannelName + " 登陆失败: singNature verify failed");
            return;
        }
        // Back_GetLoginData and Back_GetUserType are sent after the try block even when parsing
        // fails, so either message may carry an empty or partial object.
        JSONObject result = new JSONObject();

        JSONObject typeInfo = new JSONObject();
        JSONObject userHeadIconInfo = new JSONObject();

        try {
            Debug.Info(ChannelName + " 登陆成功: " + info);
            JSONObject loginInfo = new JSONObject(info);
            loginInfo.put("channel", ChannelName);
            result.put("code", 1);
            result.put("message", loginInfo.toString());
            isLogin = true;

            // code and message are already in result at this point, so a missing uuid or user_type
            // still sends complete login data but leaves typeInfo empty.
            String uid = loginInfo.getString("uuid");

            SDKWrapper.GetInstance().getListener().getUnityProxy().SetClientLogData("sdk_login_finish", uid);

            //登陆后获取是否为游客及是哪个登陆渠道
            String userType = loginInfo.getString("user_type");
            // Only the exact string "Visitor" maps to 0; every other login type maps to 1.
            if ("Visitor".equals(userType)) {
                typeInfo.put("user_type", 0);
            } else {
                typeInfo.put("user_type", 1);
                //获取个人头像
                if ("Facebook".equals(userType)) {
                    Bundle parameters = new Bundle();
                    parameters.putBoolean("redirect", false);
                    // With redirect set to false, me/picture returns JSON with data.url instead of
                    // the image itself. The callback runs later, so the head-icon message usually
                    // follows the login and user-type messages.
                    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/picture", parameters, HttpMethod.GET, new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            Log.e("lw-", response.toString());
                            try {
                                JSONObject jsonObject = response.getJSONObject();
                                if (jsonObject != null) {
                                    String url = jsonObject.getJSONObject("data").getString("url");
                                    Log.e("lw-", "facebook登陆头像的url：" + url);

                                    userHeadIconInfo.put("headIcon", url);
                                    SendMessageToUnity("Back_GetHeadIconData", userHeadIconInfo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    request.executeAsync();
                } else if ("Google".equals(userType)) {
                    // The last signed-in account is read from the cache. When there is no account
                    // or it has no photo URL, no head-icon message is sent.
                    GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(mainActivity);
                    if (googleSignInAccount != null) {
                        Uri uri = googleSignInAccount.getPhotoUrl();
                        if (uri != null) {
                            Log.e("lw-", "谷歌登陆头像的uri：" + uri);
                            userHeadIconInfo.put("headIcon", uri.toString());
                            SendMessageToUnity("Back_GetHeadIconData", userHeadIconInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetLoginData", result);

        SendMessageToUnity("Back_GetUserType", typeInfo);
    }

    /**
     * The message maps code to status_code, message to pay_info and messageCode to
     * delivered_status.
     */
    @Override
    public void onPayResult(int status_code, String pay_info, int delivered_status) {
        JSONObject result = new JSONObject();
        try {
            Debug.Info(ChannelName + " 支付状态 " + status_code + " 支付结果: " + pay_info);
            result.put("code", status_code);
            result.put("message", pay_info);
            result.put("messageCode", delivered_status);
        } catch (Exception e) {
            Debug.Exception(e);
        }

        SendMessageToUnity("OnPay", result);
    }

    /**
     * This does blocking network I/O, so it has to run off the main thread. A malformed URL is
     * logged and the method returns. The bitmap is fully decoded before the finally block closes
     * the stream, so the posted task needs only the bitmap.
     */
    private void downloadImageFromUrl(String url, Handler handler) {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        URL mUrl = null;
        try {
            mUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            if (mUrl == null) {
                Log.e("lw-", "url is null");
                return;
            }
            connection = (HttpURLConnection) mUrl.openConnection();
            // Only connecting is limited to ten seconds; reading the body has no timeout set here.
            connection.setConnectTimeout(10000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.connect();
            inputStream = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            //保存到系统相册
            handler.post(() -> {
                // insertImage gives null when the body is not an image or cannot be saved.
                String saved = MediaStore.Images.Media.insertImage(mainActivity.getContentResolver(), bitmap, "head", null);
                if (saved == null)
                    return;
                Uri uri = Uri.parse(saved);
                Log.e("lw-", "转化成的uri："+uri.toString());
            });
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Holds one shared instance that fetches an app-settings document from a server, plus static
 * helpers for battery level, toasts, dialogs, bitmaps, number strings, JSON, MD5 and image
 * download. Init stores the Notifier and sends app_id, code and a seconds timestamp to host +
 * "app/setting". The response callback Base64-decodes the body, parses it as JSON, fills
 * appSetting, appSettingStr, showMessage and uploadFileHost, then calls onInitFinished. Those
 * instance fields keep their defaults until that callback runs, so readers should wait for the
 * notifier. Apart from the reused Toast, the static helpers share no state.
 */
package com.cydetix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolKits {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile ToolKits mInstance = null;

    /**
     * Null until a settings response parses; onFailed clears appSettingStr but leaves any earlier
     * appSetting in place.
     */
    public JSONObject appSetting;
    public String appSettingStr;

    /**
     * Replaced only when the settings JSON has a non-null "upload_host".
     */
    public String uploadFileHost = "http://192.168.2.201:9012/api/upfile";
    private boolean showMessage = false;

    private Notifier mNotifier = null;

    public static ToolKits getInstance() {
        if (mInstance == null) {
            synchronized (ToolKits.class) {
                if (mInstance == null) {
                    mInstance = new ToolKits();
                }
            }
        }

        return mInstance;
    }

    /**
     * notifier must be non-null, since both callback paths call it. host is joined to
     * "app/setting" with no separator, so it must end with "/". The time is in seconds: 1234567 ms
     * becomes "1234".
     */
    public void Init(String appId, String host, Notifier notifier) {
        Debug.Info("Init: " + appId + " , " + host);
        this.mNotifier = notifier;

        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("code", "1");
        long currentTime = System.currentTimeMillis() / 1000;
        params.put("time", String.valueOf(currentTime));
        SendRequest(host + "app/setting", params);
    }

    private void SendRequest(String baseUrl, HashMap<String, String> params) {
        HttpRequester.Request(baseUrl, params, new HttpRequesterListener() {
            @Override
            public void onSucceed(String response) {
                // A null or empty body returns here without calling the notifier, so
                // onInitFinished never fires for it.
                if (response == null || response.isEmpty()) {
                    return;
                }

                // The decoded bytes become text in the platform default charset.
                appSettingStr = new String(Base64.decode(response, Base64.DEFAULT));

                Debug.Error("AppSetting: " + appSettingStr);

                try {
                    appSetting = new JSONObject(appSettingStr);

                    // getBoolean throws when the key is missing or not a boolean, which reports
                    // false; appSetting is already set by then, but uploadFileHost is not updated.
                    showMessage = appSetting.getBoolean("show_message");

                    // isNull is true both when the key is absent and when it holds JSON null;
                    // either way the default host stays.
                    if (!appSetting.isNull("upload_host")) {
                        uploadFileHost = appSetting.getString("upload_host");
                    }

                    mNotifier.onInitFinished(true);
                } catch (Exception e) {
                    Debug.Error("app/setting:" + e);
                    mNotifier.onInitFinished(false);
                }
            }

            @Override
            public void onFailed(String error) {
                Debug.Error("初始化失败: " + error);
                appSettingStr = "";
                mNotifier.onInitFinished(false);
            }
        });
    }

    /**
     * Registering a null receiver just returns the current sticky battery intent. The raw "level"
     * extra is returned: 0 if the call throws or gives no intent, 100 if the extra is missing.
     */
    public static int QueryBatteryCapacity(Activity activity) {
        Intent batteryInfoIntent;
        int level = 0;
        try {
            // 读取粘性广播中的电量信息
            batteryInfoIntent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (null != batteryInfoIntent) {
                level = batteryInfoIntent.getIntExtra("level", 100);
            }
        } catch (Exception e) {
            Debug.Error("query battery error!", e);
        }
        return level;
    }

    /**
     * One Toast is reused so a new message replaces the text shown. The first call's duration stays
     * for all later calls; the Toast keeps the application context, not the caller's.
     */
    private static Toast toast = null;

    public static void ShowDebugMessage(Context context, String message) {
        ShowDebugMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void ShowDebugMessage(Context context, String message, int duration) {
        //------- 弹窗
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), message, duration);
        } else
            toast.setText(message);
        toast.show();
        //------- 弹窗
    }

    /**
     * The context must be able to show windows, such as an Activity. The positive button runs the
     * optional listener first, then dismisses.
     */
    public static void ShowMessage(Context context, String title, int iconID, String message, String buttonText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setTitle(title);
        dialog.setIcon(iconID);
        dialog.setMessage(message);
        dialog.setPositiveButton(buttonText, (dialogInterface, i) -> {
            if (null != listener)
                listener.onClick(dialogInterface, i);
            dialogInterface.dismiss();
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Draws the source over a same-size white ARGB_8888 bitmap, so transparent pixels become
     * white; the source is left as is.
     */
    public static Bitmap DrawableBitmapOnWhiteBg(Context context, Bitmap bitmap) {
        Bitmap newb = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(newb);
        canvasTemp.drawColor(context.getResources().getColor(android.R.color.white));
        canvasTemp.drawBitmap(bitmap, 0f, 0f, new Paint());
        return newb;
    }


    //通过压缩图片的质量，达到压缩图片大小
    //注意：quality的取值范围是0~100,0代表最差的质量，100代表最好质量；
    // 而且该方法对PNG这种图像无效,因为它是无损压缩的
    public static  byte[] CompressByQuality(Bitmap sourceBitmap, int maxSize, boolean autoRecycle)
    {
        byte[] result;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A lossless PNG is made first only to test the size; if it already fits maxSize bytes,
        // PNG bytes are returned, otherwise JPEG bytes.
        sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int quality = 100;
        // Quality drops 100, 95, …, 10; after compressing at 10 it becomes 5 and the loop stops,
        // so 10 is the lowest tried and the result can still exceed maxSize.
        while ( baos.toByteArray().length > maxSize && quality != 5)
        {
            baos.reset();//壓縮到一個baos。每次循環都重置一遍
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 5;//每次都减少5
        }
        result = baos.toByteArray();
        // With autoRecycle the caller must not use sourceBitmap afterwards.
        if(autoRecycle && !sourceBitmap.isRecycled()) sourceBitmap.recycle();
        return result;
    }


    /*
     * 去掉小数末尾多余的0和小数点
     * */
    public static String subZeroAndDot(String s) {
        // A dot at index 0 fails this test, so ".50" is returned unchanged. "12.500" becomes
        // "12.5"; "10.00" becomes "10." and then "10".
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    /**
     * Produces {"Name": FunctionName, "Params": {…}}. A null key throws and is caught, leaving
     * "{}".
     */
    public static String MapToJson(String FunctionName, Map<String, String> parms) {
        //SDK 把Map转换成Json
        JSONObject pJsonObj = new JSONObject();

        try {

            JSONObject params = new JSONObject();
            Set<String> sets = parms.keySet();
            for (String key : sets) {
                String value = parms.get(key);
                params.put(key, value);
            }
            pJsonObj.put("Name", FunctionName);
            pJsonObj.put("Params", params);
        } catch (JSONException e) {
            e.printStackTrace();
            Debug.Error("ToJson异常");
        }

        return pJsonObj.toString();
    }

    public static String GetMd5(String str) {
        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");
            //Update input string in message digest
            digest.update(str.getBytes(StandardCharsets.UTF_8));

            //Converts message digest value in base 16 (hex)
            byte[] b = digest.digest();
            StringBuilder decodedString = new StringBuilder(40);

            for (byte aB : b) {
                // Masking turns the signed byte into 0–255; values below 16 get a leading "0", so
                // 0x0a gives "0a" and the result is always 32 lowercase hex digits.
                int val = aB & 0xff;
                if (val >> 4 == 0) {
                    decodedString.append("0");
                    decodedString.append(Integer.toHexString(val));
                } else {
                    decodedString.append(Integer.toHexString(val));
                }
            }
            return decodedString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns an empty string if MD5 is unavailable.
            return "";
        }
    }

    /**
     * All work runs on a new thread, so the caller gets no result. A malformed URL is logged and
     * ends the thread.
     */
    public static void DownloadImage(final String ImageUrl, final Activity mActivity, Handler mHandler) {
        new Thread(() -> {
            URL my_url = null;
            try {
                my_url = new URL(ImageUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            Bitmap bitmap;
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                if (my_url == null) {
                    Log.e("lw-", "url is null");
                    return;
                }
                conn = (HttpURLConnection) my_url.openConnection();
                // Only the connect timeout is set; reading the body has no timeout here.
                conn.setConnectTimeout(10 * 1000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.connect();
                is = conn.getInputStream();

                // 下载图片并保存到系统相册
                bitmap = BitmapFactory.decodeStream(is);
                // insertImage gives null when the body is not an image or cannot be saved.
                String saved = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, "head", null);
                if (saved == null)
                    return;
                Uri uri = Uri.parse(saved);

                Log.e("lw-", "转化成的uri：" + uri.toString());
                mHandler.post(() -> {
                });
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block also runs on the early returns, closing whatever was opened.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null)
                    conn.disconnect();
            }
        }).start();
    }

    /**
     * Receives true once settings are parsed and stored, false on request failure or parse error.
     */
    public interface Notifier {
        void onInitFinished(boolean isOK);
    }
}

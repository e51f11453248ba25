/*
 * Bridges calls from Unity to Android. Each entry point takes a JSON string, and query methods
 * answer by passing a JSONObject to SendMessageToUnity under the name Back_ followed by the method
 * name. The class is a base for channel-specific proxies: platform actions such as login, pay,
 * sharing and ads throw RuntimeException until a subclass overrides them. Device queries and
 * device settings are implemented here against the inherited mainActivity. Most implemented
 * queries catch exceptions, log them through Debug.Exception and still send their reply, so Unity
 * gets an answer even when a field could not be filled.
 */
package com.cydetix.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.cydetix.utils.Debug;
import com.cydetix.utils.DeviceIdUtils;
import com.cydetix.utils.IOKit;
import com.cydetix.utils.NotouchKit;
import com.cydetix.utils.SystemUtils;
import com.cydetix.utils.ToolKits;

import java.util.Locale;

import org.json.JSONObject;

public class UnitySDKEventProxy extends ProxyBase implements UnitySDKEventSwitch
{
    /**
     * Hands the activity and channel name to ProxyBase; mainActivity, used by every implemented
     * method below, is inherited rather than declared here.
     */
    public UnitySDKEventProxy(Activity mainActivity, String channelName) {
        super(mainActivity, channelName);
    }

    /**
     * RegisteredEvent and every other method whose body is only a throw is a required override: a
     * subclass that leaves one in place fails at the call with a RuntimeException naming the
     * method.
     */
    @Override
    public void RegisteredEvent(String jsonData) {
        throw new RuntimeException("RegisteredEvent please override void!");
    }

    @Override
    public void ToLogin(String jsonData) {
        throw new RuntimeException("ToLogin please override void!");
    }

    @Override
    public void ToLogout(String jsonData) {
        throw new RuntimeException("ToLogout please override void!");
    }

    @Override
    public void ToSwitchAccount(String jsonData) {
        throw new RuntimeException("ToSwitchAccount please override void!");
    }

    @Override
    public void ToExitGame(String jsonData) {
        throw new RuntimeException("ToExitGame please override void!");
    }

    @Override
    public void ToPay(String jsonData) {
        throw new RuntimeException("ToPay please override void!");
    }

    @Override
    public void ToCustomizeEvent(String jsonData) {
        throw new RuntimeException("ToCustomizeEvent please override void!");
    }

    @Override
    public void ToUploadGameData(String jsonData) {
        throw new RuntimeException("ToUploadGameData please override void!");
    }

    @Override
    public void ToTutorialCompletionEvent(String jsonData) {
        throw new RuntimeException("ToTutorialCompletionEvent please override void!");
    }

    @Override
    public void ToPermissions(String jsonData) {
        throw new RuntimeException("ToPermissions please override void!");
    }

    @Override
    public void OpenWebView(String jsonData) {
        throw new RuntimeException("OpenWebView please override void!");
    }

    @Override
    public void OpenGroupPage(String jsonData) {
        throw new RuntimeException("OpenGroupPage please override void!");
    }

    @Override
    public void OpenAppPage(String jsonData) {
        throw new RuntimeException("OpenAppPage please override void!");
    }

    @Override
    public void OpenPositiveVote(String jsonData) {
        throw new RuntimeException("OpenPositiveVote please override void!");
    }

    @Override
    public void GetLocalCountry(String jsonData) {
        // The reply with a null payload goes out before the throw, so Unity still receives
        // Back_GetLocalCountry and the RuntimeException then reaches the caller; the other Get
        // methods that send null follow the same order.
        SendMessageToUnity("Back_GetLocalCountry",null);
        throw new RuntimeException("GetLocalCountry please override void!");
    }

    @Override
    public void GetSDKVersionName(String jsonData) {
        SendMessageToUnity("Back_GetSDKVersionName",null);
        throw new RuntimeException("GetSDKVersionName please override void!");
    }

    @Override
    public void GetAppIDKey(String jsonData) {
        SendMessageToUnity("Back_GetAppIDKey",null);
        throw new RuntimeException("GetAppKey please override void!");
    }

    @Override
    public void GetProductRealPrice(String jsonData) {
        SendMessageToUnity("Back_GetProductRealPrice", null);
        throw new RuntimeException("GetProductRealPrice please override void!");
    }

    @Override
    public void GetCustomData(String jsonData) {
        JSONObject sendData = new JSONObject();
        try {
            String customData;
            // A CustomData.json in app storage takes precedence over the copy bundled in the APK
            // assets, so writing that file to storage replaces the shipped content without a
            // rebuild.
            if (IOKit.IsStorageFileExist(mainActivity,"CustomData.json"))
            {
                customData = IOKit.ReadStorageFileUTF8(mainActivity,"CustomData.json");
            }else {
                customData = IOKit.ReadApkAssetsUTF8(mainActivity,"CustomData.json");
            }
            // If either read throws, value is never set and Unity receives an empty object rather
            // than no reply.
            sendData.put("value",customData);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetCustomData",sendData);
    }

    @Override
    public void GetVersion(String jsonData) {
        JSONObject sendData = new JSONObject();
        try {
            // The version is a literal in code, not read from the installed package, so it changes
            // only when this line is edited.
            sendData.put("versionName","1.1.5");
            sendData.put("versionCode",380);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetVersion",sendData);
    }

    @Override
    public void GetSDKState(String jsonData) {
        JSONObject sendData = new JSONObject();
        try {
            // Reads the static PlatformSDKProxy.isInit at call time, so repeated calls can report
            // different values as that flag changes.
            sendData.put("value",PlatformSDKProxy.isInit);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetSDKState",sendData);
    }

    @Override
    public void GetAppEndPoint(String jsonData) {
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("app_key","");
            sendData.put("end_Point","");
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetAppEndPoint",sendData);
    }

    @Override
    public void GetAppSettingUrl(String jsonData) {
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("url","");
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetAppSettingUrl",sendData);
    }

    @Override
    public void GetSystemClipboardContent(String jsonData) {
        ClipboardManager clipboardManager = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        // Only the first item of the primary clip is read; any further items are ignored.
        ClipData.Item  item = clipData == null ? null : clipData.getItemAt(0);
        // coerceToText turns a non-text item, such as a URI, into text so Unity always receives a
        // string; an empty or unreadable clipboard gives an empty one.
        String content = item == null ? "" : item.coerceToText(mainActivity.getApplicationContext()).toString();
        // After reading, the clipboard is replaced with an empty plain-text clip labelled "null",
        // so content is handed over once: with "abc" on the clipboard the first call sends "abc"
        // and the next sends "".
        clipboardManager.setPrimaryClip(ClipData.newPlainText("null",""));
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("value",content);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetSystemClipboardContent",sendData);
    }

    @Override
    public void GetOptions(String jsonData) {
        JSONObject sendData = new JSONObject();
        try {
            // getData() is the Uri the activity was launched with, such as a deep link;
            // JSONObject.put removes the key when the value is null, so a plain launch sends an
            // object without url.
            sendData.put("url",mainActivity.getIntent().getData());
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetOptions",sendData);
    }

    @Override
    public void GetSDKInt(String jsonData) {
        JSONObject sendData = new JSONObject();
        try {
            // SDK_INT is the device's Android API level, for example 33 on Android 13, not a
            // version of this SDK.
            sendData.put("value",Build.VERSION.SDK_INT);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetSDKInt",sendData);
    }

    @Override
    public void GetBatteryCapacity(String jsonData) {
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("value",ToolKits.QueryBatteryCapacity(mainActivity));
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetBatteryCapacity",sendData);
    }

    @Override
    public void GetDeviceId(String jsonData) {
        JSONObject sendData = new JSONObject();
        try {
            // If getDeviceId throws, value is left out and Unity receives an empty object.
            sendData.put("value", DeviceIdUtils.getDeviceId(mainActivity));
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetDeviceId",sendData);
    }

    @Override
    public void GetSystemLanguage(String jsonData) {
        JSONObject sendData = new JSONObject();
        try {
            // This reads the activity's current resource configuration, which SetProgramLanguage
            // changes, so after SetProgramLanguage with {"locale":"fr"} it reports "fr" rather
            // than the device language.
            sendData.put("language",mainActivity.getResources().getConfiguration().locale.getLanguage());
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetSystemLanguage",sendData);
    }

    @Override
    public void GetSubscriptSkuPriceInfo(String jsonData) {
        SendMessageToUnity("Back_GetSubscriptSkuPriceInfo",null);
        throw new RuntimeException("GetSubscriptSkuPriceInfo please override void!");
    }

    @Override
    public void GetManageSkuPriceInfo(String jsonData) {
        SendMessageToUnity("Back_GetManageSkuPriceInfo",null);
        throw new RuntimeException("GetManageSkuPriceInfo please override void!");
    }

    @Override
    public void GetActivityPixels(String jsonData) {
        // Width and height start at 0 and the reply is built in a separate try, so a failure
        // reading metrics still sends {"width":0,"height":0}.
        int width = 0;
        int height = 0;
        JSONObject sendData = new JSONObject();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            // Metrics come from the activity's default display, while GetSystemPixels reads the
            // application Resources; both send the same width/height shape.
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;
        } catch (Exception e) {
            Debug.Exception(e);
        }
        try {
            sendData.put("width",width);
            sendData.put("height",height);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetActivityPixels",sendData);
    }

    @Override
    public void GetSystemPixels(String jsonData) {
        int width = 0;
        int height = 0;
        JSONObject sendData = new JSONObject();
        try {
            // Uses the application context's resources rather than the activity window manager, so
            // no window is needed to get a result.
            Resources resources = mainActivity.getApplicationContext().getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        } catch (Exception e) {
            Debug.Exception(e);
        }
        try {
            sendData.put("width",width);
            sendData.put("height",height);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetSystemPixels",sendData);
    }

    @Override
    public void GetNotouchHeight(String jsonData) {
        int height = 0;
        JSONObject sendData = new JSONObject();
        try {
            // The status bar height is reported only when NotouchKit.hasNotch is true; a device
            // without a notch, or a failure in either call, yields 0.
            if (NotouchKit.hasNotch(mainActivity))
            {
                height = NotouchKit.getStatusBarHeight(mainActivity);
            }
        } catch (Exception e) {
            Debug.Exception(e);
        }
        try {
            sendData.put("value",height);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetNotouchHeight",sendData);
    }

    @Override
    public void SetSystemClipboardContent(String jsonData) {
        try {
            // The payload must hold both label and content, for example
            // {"label":"code","content":"ABC123"}; getString throws if either is absent, the
            // exception is logged and the clipboard is left unchanged. No reply is sent to Unity.
            JSONObject data = new JSONObject(jsonData);
            String label = data.getString("label");
            String content = data.getString("content");
            ClipboardManager cm = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(label,content);
            cm.setPrimaryClip(clipData);
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    @Override
    public void SetScreenManualMode(String jsonData) {
        // The payload is ignored. The mode is switched to manual only when it is currently
        // automatic, so repeated calls change nothing further; only SettingNotFoundException is
        // caught, so any other exception from getInt or putInt reaches the caller.
        ContentResolver contentResolver = mainActivity.getContentResolver();
        try {
            int mode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
            if(mode== Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Settings.SettingNotFoundException e) {
            // When the brightness-mode setting does not exist, the trace is printed and the method
            // returns without writing anything.
            e.printStackTrace();
        }
    }

    @Override
    public void SetProgramLanguage(String jsonData) {
        try {
            JSONObject data = new JSONObject(jsonData);
            // The whole locale string is passed as the Locale's language argument.
            Locale locale = new Locale(data.getString("locale"));
            Resources res = mainActivity.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.setLocale(locale);
            // updateConfiguration changes the activity's Resources in place; views already created
            // are not reloaded by this call.
            res.updateConfiguration(conf,dm);
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    @Override
    public void ShareImageToPlatform(String jsonData) {
        throw new RuntimeException("ShareImageToPlatform please override void!");
    }

    @Override
    public void ShareTextToPlatform(String jsonData) {
        throw new RuntimeException("ShareTextToPlatform please override void!");
    }

    @Override
    public void AdvertisingEventStart(String jsonData) {
        throw new RuntimeException("AdvertisingEventStart please override void!");
    }

    @Override
    public void AdvertisingEventEnd(String jsonData) {
        throw new RuntimeException("AdvertisingEventEnd please override void!");
    }

    @Override
    public void SetScreenBrightness(String jsonData) {
        try {
            JSONObject data = new JSONObject(jsonData);
            int value = data.getInt("value");
            // Clamped to 0..255, the range SCREEN_BRIGHTNESS accepts: 300 becomes 255 and -10
            // becomes 0.
            if (value < 0)
                value = 0;
            else if (value > 255)
                value = 255;
            // Automatic mode is turned off first so the written level is not overridden by
            // adaptive brightness; this changes the device-wide setting, not only this app's
            // window.
            SetScreenManualMode("");
            Settings.System.putInt(mainActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    @Override
    public void SetWindowBrightness(String jsonData) {
        try {
            JSONObject data = new JSONObject(jsonData);
            int value = data.getInt("value");
            // Same 0..255 clamp as SetScreenBrightness, before the value is scaled for the window.
            if (value < 0)
                value = 0;
            else if (value > 255)
                value = 255;
            Window window = mainActivity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Float division maps the level onto the 0.0 to 1.0 range window brightness uses: 128
            // gives about 0.502 and 255 gives 1.0; integer division would give 0 for every value
            // below 255.
            float brightness = value / 255.0F;
            layoutParams.screenBrightness = brightness;
            // The attributes object is a copy until setAttributes applies it; the change affects
            // only this activity's window and leaves the system setting alone.
            window.setAttributes(layoutParams);
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    @Override
    public void GetSystemInfo(String jsonData) {
        JSONObject sendData =new JSONObject();
        try {
            // All fields come from one SystemUtils.getSystemInfo call; if it or any put throws,
            // the reply holds only the keys added before the failure, with systemOS added last.
            SystemUtils.SystemInfo systemInfo = SystemUtils.getSystemInfo(mainActivity);
            sendData.put("systemIMEI", systemInfo.getDeviceIMEI());
            sendData.put("systemSDKVersionCode", systemInfo.getDeviceSDKVersionCode());
            sendData.put("systemSDKVersionName", systemInfo.getDeviceSDKVersionName());
            sendData.put("systemModel", systemInfo.getDeviceModel());
            sendData.put("storage", systemInfo.getDeviceStorage());
            sendData.put("systemOS", "Android");
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetSystemInfo",sendData);
    }

    @Override
    public void BindAccount(String jsonData) {
        throw new RuntimeException("BindAccount please override void!");
    }

    @Override
    public void GetNativePrice(String jsonData) {
        throw new RuntimeException("GetNativePrice please override void!");
    }

    @Override
    public void RealLogin(String jsonData) {
        throw new RuntimeException("RealLogin please override void!");
    }

    @Override
    public void SwitchToLogin(String jsonData) {
        throw new RuntimeException("SwitchToLogin please override void!");
    }

    @Override
    public void ShowAdvertising(String jsonData) {
        throw new RuntimeException("ShowAdvertising please override void!");
    }

    @Override
    public void ToggleKeyBoard(String jsonData) {
        throw new RuntimeException("ToggleKeyBoard please override void!");
    }

    @Override
    public void HideKeyBoard(String jsonData) {
        throw new RuntimeException("HideKeyBoard please override void!");
    }

    @Override
    public void ToPreRegister(String jsonData) {
        throw new RuntimeException("ToPreRegister please override void!");
    }

    //无实现的消息
    @Override
    public void RecordOnGameLaunch() {

    }

    @Override
    public void NotifyCrash() {

    }

    @Override
    public void GotoAppShop() {

    }

    /**
     * SetClientLogData has two overloads, with and without a file argument; both, like the other
     * empty methods here, return without effect and send nothing to Unity, so unlike the throwing
     * entries they need no override.
     */
    @Override
    public void SetClientLogData(String file, String jsonData)
    {

    }

    @Override
    public void SetClientLogData(String jsonData)
    {

    }

    @Override
    public void SetClientLogBeforeExit()
    {

    }

    /**
     * SetSplashHide and SetSplashShow ignore their payload here and send no reply.
     */
    @Override
    public void SetSplashHide(String jsonData)
    {

    }

    @Override
    public void SetSplashShow(String jsonData)
    {

    }
}

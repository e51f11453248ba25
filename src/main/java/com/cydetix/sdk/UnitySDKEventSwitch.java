/*
 * Declares the calls the Unity side can make into the Android layer, most of them carrying their
 * arguments as one JSON string; UnitySDKEventProxy implements every one. All methods return void,
 * so any answer travels back as a separate message to Unity rather than as a return value.
 */
package com.cydetix.sdk;

public interface UnitySDKEventSwitch {
    /**
     * Game-flow actions such as login, payment and event reporting; the base proxy throws for
     * every one of these, so a channel implementation must supply them.
     */
    void RegisteredEvent(String jsonData);
    void ToLogin(String jsonData);
    void ToLogout(String jsonData);
    void ToSwitchAccount(String jsonData);
    void ToExitGame(String jsonData);
    void ToPay(String jsonData);
    void ToTutorialCompletionEvent(String jsonData);
    void ToCustomizeEvent(String jsonData);
    void ToPermissions(String jsonData);
    void ToUploadGameData(String jsonData);
    void ToPreRegister(String jsonData);

    void OpenWebView(String jsonData);
    void OpenGroupPage(String jsonData);
    void OpenAppPage(String jsonData);
    void OpenPositiveVote(String jsonData);

    /**
     * Of the Get methods in this block, every one except GetNativePrice answers in
     * UnitySDKEventProxy with a message named Back_ followed by the method name, for example
     * Back_GetDeviceId.
     */
    void GetLocalCountry(String jsonData);
    void GetSDKVersionName(String jsonData);
    void GetAppIDKey(String jsonData);
    void GetAppSettingUrl(String jsonData);
    void GetDeviceId(String jsonData);
    void GetCustomData(String jsonData);
    void GetSubscriptSkuPriceInfo(String jsonData);
    void GetManageSkuPriceInfo(String jsonData);
    void GetProductRealPrice(String jsonData);
    void GetAppEndPoint(String jsonData);
    void GetOptions(String jsonData);
    void GetNativePrice(String jsonData);
    void GetActivityPixels(String jsonData);
    void GetSystemPixels(String jsonData);
    void GetNotouchHeight(String jsonData);
    void GetVersion(String jsonData);
    void GetSystemClipboardContent(String jsonData);
    void SetSystemClipboardContent(String jsonData);
    void GetSystemLanguage(String jsonData);
    void GetSDKState(String jsonData);
    void GetSystemInfo(String jsonData);
    void GetSDKInt(String jsonData);
    void SetScreenBrightness(String jsonData);
    void GetBatteryCapacity(String jsonData);
    void BindAccount(String jsonData);
    void SetWindowBrightness(String jsonData);
    void RealLogin(String jsonData);
    void SwitchToLogin(String jsonData);
    void ShowAdvertising(String jsonData);
    void SetScreenManualMode(String jsonData);
    void ToggleKeyBoard(String jsonData);
    void HideKeyBoard(String jsonData);

    void ShareImageToPlatform(String jsonData);
    void ShareTextToPlatform(String jsonData);
    void SetProgramLanguage(String jsonData);


    /**
     * These calls take no payload at all.
     */
    void NotifyCrash();
    void GotoAppShop();

    void SetClientLogData(String jsonData);

    void SetClientLogBeforeExit();

    /**
     * Overload of SetClientLogData that also takes a file argument; an implementation must provide
     * both forms.
     */
    void SetClientLogData(String file, String jsonData);

    /**
     * 记录游戏启动
     *
     */
    void RecordOnGameLaunch();

    /**
     * 广告事件开始
     */
    void AdvertisingEventStart(String jsonData);

    /**
     * 广告事件结束
     */
    void AdvertisingEventEnd(String jsonData);
    void SetSplashShow(String jsonData);
    void SetSplashHide(String jsonData);
}

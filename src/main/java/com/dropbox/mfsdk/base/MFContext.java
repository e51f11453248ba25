package com.dropbox.mfsdk.base;

import com.dropbox.mfsdk.myinterface.IMFListener;

/**
 * The SDK's shared state. The static fields are set by MF.AppInit (app, device, versions), by MF on
 * each signed-in user, and by the game's calls; MF.mfContext holds the listener the game gave.
 */
public class MFContext {

    //应用信息，来自 manifest meta-data
    public static String appid;
    public static String appkey;
    public static String FB_ID;
    //SDK 版本号，渠道在 AppInit 里设置
    public static String SDK_VERSION;
    //应用 versionName
    public static String version;
    public static String androidId;

    //当前登录的用户
    public static String UID;
    public static String username;
    //游客为 "Visitor"
    public static String userType;

    //游戏区服和角色，updateUserInfo 设置
    public static String SNAME = "";
    public static String ROLE = "";

    //统计开关
    public static boolean IS_STAT = true;
    public static boolean IsNeedHideNav;
    //当前支付的商品价格
    public static String PRODUCT_PRICE;
    //悬浮菜单是否显示切换账号和绑定
    public static boolean showChangeAccount = true;

    public IMFListener imfListener;
}

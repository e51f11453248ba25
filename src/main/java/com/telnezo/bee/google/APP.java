/*
 * Configures the MFSdk singleton when the application process starts: it sets the host
 * environment, turns statistics on and asks for the navigation bar to be hidden, then initializes
 * the SDK with the USD currency code and turns its debug log off.
 */
package com.telnezo.bee.google;

import com.cydetix.sdk.ApplicationProxy;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.enums.MFHostType;

public class APP extends ApplicationProxy {

    public static String ID = "";
    public static String KEY = "";


    @Override
    public void onCreate() {
        super.onCreate();
        /*
         * 环境
         * */

        MFSdk.getInstance().setEnv(MFHostType.pro_us_eu);

        /*
         * 数据统计接入
         * */
        MFSdk.getInstance().setStatistics(true);

        /*
         * 隐藏导航条
         * */
        MFSdk.getInstance().setIsNeedHideNav(true);


        /*
         * SDK的初始化，币种代码 USD
         * */
        MFSdk.getInstance().AppInit(this,"USD");

        //关闭log日志
        MFSdk.getInstance().setDebugLog(false);

    }
}

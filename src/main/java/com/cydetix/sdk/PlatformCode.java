/*
 * Integer codes that the SDK layer uses for operation status, ad types, memory-trim levels and ad
 * events.
 */
package com.cydetix.sdk;

/**
 * Status code of SDK
 * SDK的状态码和事件消息码
 */
public class PlatformCode {
    public static final int Fail = 0;
    /**
     * Values repeat across groups: Succeed and Rewarded are both 1, and Error and Banner are both
     * 4. A receiver must know which group a code belongs to before reading it.
     */
    public static final int Succeed = 1;
    public static final int Cancel = 2;
    public static final int Unknown = 5;
    public static final int Banner = 4;
    public static final int Rewarded = 1;
    public static final int Interstital = 2;
    public static final int Offerwall = 3;
    public static final int Error = 4;
    public static final int TimeOut = 3;

    /**
     * These equal Android's ComponentCallbacks2 trim levels, so a level from onTrimMemory can be
     * compared to them directly.
     */
    public static final int TRIM_MEMORY_RUNNING_MODERATE=5;
    public static final int TRIM_MEMORY_RUNNING_LOW=10;
    public static final int TRIM_MEMORY_RUNNING_CRITICAL=15;
    public static final int TRIM_MEMORY_UI_HIDDEN=20;
    public static final int TRIM_MEMORY_BACKGROUND=40;
    public static final int TRIM_MEMORY_MODERATE=60;
    public static final int TRIM_MEMORY_COMPLETE=80;

    //AD
    public static final int OpenAd = 100;
    /**
     * Ad events run upward from 100, clear of the status and trim values above.
     */
    public static final int CloseAd = 101;
    public static final int StartAd = 102;
    public static final int EndAd = 103;
    public static final int GetAdAward = 104;
    public static final int ShowAdFailed = 105;
    public static final int ClickAd = 106;

}

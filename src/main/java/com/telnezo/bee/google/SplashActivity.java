package com.telnezo.bee.google;

import com.cydetix.sdk.BaseSplashActivity;

/**
 * 启动页：BaseSplashActivity 500 ms 后打开 DefaultActivity。
 */
public class SplashActivity extends BaseSplashActivity {
}

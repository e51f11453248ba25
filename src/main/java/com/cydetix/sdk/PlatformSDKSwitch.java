package com.cydetix.sdk;

/**
 * Callbacks a channel SDK reports through. PlatformSDKProxy turns each one into a named message
 * for Unity.
 */
public interface PlatformSDKSwitch {
    /**
     * 初始化平台SDK回调
     *
     * @param code 返回代码
     * @param msg  返回内容
     */
    abstract public void onInitResult(int code, String msg);

    /**
     * 登录平台SDK回调
     *
     * @param result LoginInfo 登录信息
     */
    abstract public void onLoginSuccess(String result);

    abstract public void onLoginCancel(String result);

    abstract public void onLoginFail(String result);

    /**
     * 登出平台SDK回调
     *
     * @param code 返回代码
     * @param msg  返回内容
     */
    abstract public void onLogoutResult(int code, String msg);

    /**
     * 切换账号平台SDK回调
     *
     * @param result 返回内容
     */
    abstract public void onSwitchAccountSuccess(String result);

    abstract public void onSwitchAccountCancel(String result);

    abstract public void onSwitchAccountFail(String result);

    /**
     * 支付回调
     *
     * @param code 返回代码
     * @param msg  返回内容
     */
    abstract public void onPayResult(int code, String msg, int functionGift);


    /**
     * 分享回调
     */
    abstract public void onShareResult(int code, String platform, String msg);

    /**
     * 请求权限
     */
    abstract public void onRequestedPermissionsResult(int code, String msg);

    /**
     * 检查服务器回调
     */
    abstract public void onCheckServerResult(int code, String msg);

    /**
     * 退出sdk回调
     */
    abstract public void onExitResult(int code, String msg);

    /**
     * 关闭UI
     */
    abstract public void onCloseUI(String code, String msg);


    /**
     * 加载释放的图片
     *
     * @param res 释放的图片资源id
     */
    abstract public void onSplashScreenStart(int res);

    /**
     * 加载释放的图片
     */
    abstract public void onSplashScreenEnd();

    /**
     * PlatformSDKProxy writes the second argument to the "message" field.
     */
    abstract public void onKeyDown(int code, String unityObjectName);

    void onBindAccount(int code, String msg);

    void onADResult(int code, String msg);

    /**
     * 评星
     *
     * @param code int
     * @param msg  String
     */
    void onPositiveVoteResult(int code, String msg);

    /**
     * level is the system trim-memory level as an int.
     */
    void onTrimMemoryResult(int level);

    void OnKeyboardResult(int state, int height);

    void OnReceiveMessageResult(int count, int customerService);

    void OnReceivePreRegisterResult(String orderId, String token, String sign);
}

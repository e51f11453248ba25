/*
 * Relays the results of platform SDK operations to Unity. Each callback packs its result into a
 * JSONObject, usually with "code" and "message", logs it, and hands it to the inherited
 * SendMessageToUnity under a fixed Unity-side name such as "OnLogin" or "OnSwitchAccount". JSON
 * errors are caught and logged, and the message is still sent with whatever keys were already
 * added. Some callbacks also act on the app: onExitResult finishes the activity, the splash
 * callbacks show and hide the splash view, and onPositiveVoteResult pops a delayed alert. The
 * static isInit flag records whether initialization has succeeded and is shared by every instance.
 */
package com.cydetix.sdk;

import android.app.Activity;

import com.cydetix.utils.Debug;
import com.cydetix.utils.UnityBackGround;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ProxyBase for the activity, the channel name and Unity messaging, and implements the
 * PlatformSDKSwitch callback set.
 */
public class PlatformSDKProxy extends ProxyBase implements PlatformSDKSwitch {

    public static int LoginCode;
    public static String LoginMessage;
    /**
     * Set to true only when onInitResult sees PlatformCode.Succeed, and nothing here sets it back
     * to false, so after one success it stays true even if a later init reports failure.
     */
    public static boolean isInit = false;


    /**
     * Both arguments go straight to ProxyBase; the activity must be non-null because every send is
     * posted through it to the UI thread.
     */
    public PlatformSDKProxy(Activity act, String channelName) {
        super(act, channelName);
    }

    /**
     * 初始化SDK回调
     */
    public void onInitResult(int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            // Only a success code flips isInit, but the message is sent to Unity for any code, so
            // Unity sees failed inits too.
            if (code == PlatformCode.Succeed) {
                isInit = true;
            }
            Debug.Info(ChannelName + " 初始化结果: " + code + " 返回: " + msg);
            data.put("code", code);
            data.put("message", msg);
            // The channel field is a fixed literal, not ChannelName, so Unity receives the same
            // value whatever channel this proxy was built with.
            data.put("channel", "telnezo");
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnSDKInit", data);
    }

    /**
     * 登录SDK回调
     */
    public void onLoginSuccess(String result) {
        // This version only logs an error and sends nothing to Unity, so a subclass must override
        // it for a successful login to reach the game.
        Debug.Error(ChannelName + " Please Override onLoginSuccess " + " 成功登陆: " + result);
    }


    /**
     * 登录SDK回调
     */
    public void onLoginCancel(String result) {
        JSONObject data = new JSONObject();
        try {
            Debug.Error(ChannelName + " 取消登陆: " + result);
            // The code is always PlatformCode.Cancel whatever the SDK reported; onLoginFail uses
            // the same "OnLogin" name with PlatformCode.Fail, so Unity tells cancel and failure
            // apart by code alone.
            data.put("code", PlatformCode.Cancel);
            data.put("message",result);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnLogin", data);
    }

    /**
     * 登录SDK回调
     */
    public void onLoginFail(String result) {
        JSONObject data = new JSONObject();
        try {
            Debug.Error(ChannelName + " 登陆失败: " + result);
            data.put("code", PlatformCode.Fail);
            data.put("message",result);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnLogin", data);
    }


    /**
     * 切换SDK回调
     */
    public void onSwitchAccountFail(String result) {
        JSONObject data = new JSONObject();
        try {
            Debug.Error(ChannelName + " 切换账号失败: " + result);
            data.put("code", PlatformCode.Fail);
            data.put("message", result);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnSwitchAccount", data);
    }

    /**
     * 切换SDK回调
     */
    public void onSwitchAccountCancel(String result) {
        JSONObject data = new JSONObject();
        try {
            Debug.Error(ChannelName + " 取消切换账号: " + result);
            data.put("code", PlatformCode.Cancel);
            // Unlike the fail path, the message gets a fixed prefix in front of the SDK text.
            data.put("message", "取消切换账号 " + result);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnSwitchAccount", data);
    }

    /**
     * 切换SDK回调
     */
    public void onSwitchAccountSuccess(String result) {
        JSONObject data = new JSONObject();
        try {
            Debug.Info(ChannelName + " 切换账号 登出账号 成功: " + result);
            data.put("code", PlatformCode.Succeed);
            // The payload carries a fixed success text; the SDK's result string only reaches the
            // log.
            data.put("message", "切换账号成功");
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnSwitchAccount", data);
    }


    /**
     * 登出SDK回调
     */
    public void onLogoutResult(int code, String msg) {
        Debug.Info(ChannelName + " 登出结果: " + code + " 返回: " + msg);
        JSONObject data = new JSONObject();
        try {
            data.put("code", code);
            data.put("message",msg);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnLogout", data);
    }

    /**
     * 检查服务器SDK回调
     */
    public void onCheckServerResult(int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            Debug.Info(ChannelName + " 检查服务器结果: " + code + " 返回: " + msg);
            data.put("code", code);
            data.put("message", msg);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnCheckServer", data);
    }

    public void onADResult(int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            // Code and message pass through unchanged; nothing here interprets the ad result.
            data.put("code", code);
            data.put("message", msg);
            Debug.Info(ChannelName + " 广告结果为: " + code + "返回结果: " + msg);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_GetADResult", data);
    }

    public void onTrimMemoryResult(int level) {
        JSONObject data = new JSONObject();
        // These defaults stand when the level matches no case: Unity then gets resultLevel 0 and
        // an empty message.
        int resultLevel = 0;
        String message = "";
        // level 为系统 onTrimMemory 的内存等级
        switch (level) {
            // The PlatformCode levels are remapped to a compact scale from 7 for RUNNING_MODERATE
            // down to 1 for COMPLETE; for example a UI_HIDDEN level sends resultLevel 4 with its
            // matching text. Unity receives only this mapped number, never the raw level.
            case PlatformCode.TRIM_MEMORY_RUNNING_MODERATE:
                resultLevel = 7;
                message = "系统已经进入了低内存的状态，进程正在运行但是不会被杀死";
                break;
            case PlatformCode.TRIM_MEMORY_RUNNING_LOW:
                resultLevel = 6;
                message = "虽然进程不会被高优杀死, 但系统已经开始准备杀死LRU列表中的其他进程，应该释放不必要的资源来提供系统性能";
                break;
            case PlatformCode.TRIM_MEMORY_RUNNING_CRITICAL:
                resultLevel = 5;
                message = "虽然进程不会被高优杀死, 但系统已经开始准备杀死LRU列表中的其他进程，应该释放无用资源以防止性能下降";
                break;
            //界面不可见，建议释放UI资源
            case PlatformCode.TRIM_MEMORY_UI_HIDDEN:
                resultLevel = 4;
                message = "界面不可见，建议释放UI资源";
                break;
            // 进程在LRU的头部,虽然本进程不会被高优杀死, 但系统已经开始准备杀死LRU列表中的其他进程
            case PlatformCode.TRIM_MEMORY_BACKGROUND:
                resultLevel = 3;
                message = "进程在LRU头部,虽然本进程不会被高优杀死, 但系统已经开始准备杀死LRU列表中的其他进程";
                break;
            // 进程在LRU中部,如果系统进一步需要内存, 可能会被杀死
            case PlatformCode.TRIM_MEMORY_MODERATE:
                resultLevel = 2;
                message = "进程在LRU中部,如果系统进一步需要内存, 可能会被杀死";
                break;
            // 进程在LRU尾部,如果系统没有足够的内存, 将很快被杀死
            case PlatformCode.TRIM_MEMORY_COMPLETE:
                resultLevel = 1;
                message = "进程在LRU尾部,如果系统没有足够的内存, 将很快被杀死";
                break;
            default:
                resultLevel = 0;
                message = "";
        }
        try {
            data.put("resultLevel", resultLevel);
            data.put("message", message);
            Debug.Info(ChannelName + " 内存不足等级: " + resultLevel + "，message：" + message);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_TrimMemoryResult", data);
    }

    /**
     * 退出SDK结果回调
     */
    public void onExitResult(int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            Debug.Info(ChannelName + " 退出结果: " + code + " 返回: " + msg);
            data.put("code", code);
            data.put("message", msg);
            // The activity is asked to finish before OnExit is queued to Unity, and this happens
            // for every code, including failure codes.
            mainActivity.finish();
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnExit", data);
    }

    @Override
    public void onCloseUI(String code, String msg) {
        JSONObject data = new JSONObject();
        try {
            Debug.Info(ChannelName + " SDK关闭UI: " + msg);
            // Here code is a String, so Unity receives it as a JSON string rather than the number
            // the other callbacks send.
            data.put("code", code);
            data.put("message", msg);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnCloseUI", data);
    }


    @Override
    public void onPayResult(int code, String msg, int functionGift) {

    }

    @Override
    public void onShareResult(int code, String platform, String msg) {
        JSONObject jsonmsg = new JSONObject();
        try {
            jsonmsg.put("code", code);
            jsonmsg.put("platform", platform);
            jsonmsg.put("message", msg);
            Debug.Info(ChannelName + " 分享结果为: " + code + "返回结果: " + jsonmsg);
        } catch (JSONException JsonErr) {
            Debug.Error(ChannelName + " 分享出现异常: " + JsonErr.getLocalizedMessage());
        }
        SendMessageToUnity("OnShare", jsonmsg);
    }

    @Override
    public void onRequestedPermissionsResult(int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("code", code);
            data.put("message", msg);
            Debug.Info(ChannelName + " 请求权限状态 " + code + " 请求权限结果: " + msg);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnRequestedPermissions", data);
    }

    @Override
    public void onPositiveVoteResult(int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            Debug.Info(ChannelName + " 好评状态 " + code + " 请求权限结果: " + msg);
            // Codes 0, 1 and 2 each show a delayed alert, with 0 showing the star count taken from
            // msg; any other code shows nothing, but the payload is sent for every code.
            switch (code) {
                case 0:
                    Alert("评价星数：" + msg);
                    break;
                case 1:
                    Alert("好评弹窗未开放!");
                    break;
                case 2:
                    Alert("关闭!");
                    break;
            }
            data.put("code", code);
            data.put("message", msg);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnPositiveVote", data);
    }

    /**
     * 执行回调Unity SplashScreen 信息
     */
    public void onSplashScreenStart(int res) {
        JSONObject data = new JSONObject();
        // The splash is shown before the payload is built and outside the try, so an exception
        // from it is not caught here and no message reaches Unity.
        UnityBackGround.OnShowSplash(mainActivity, res);
        try {
            // Start and end share the "OnSplashScreen" name; code 1 marks start and
            // onSplashScreenEnd sends code 2.
            data.put("code", 1);
            data.put("message", "SplashScreen Call Back Start");
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnSplashScreen", data);
    }

    /**
     * 执行回调Unity SplashScreen 信息
     */
    public void onSplashScreenEnd() {
        JSONObject data = new JSONObject();
        try {
            // If hiding throws, the exception is logged and Unity still receives the message, but
            // without the code and message keys.
            UnityBackGround.OnHideSplash(mainActivity);
            data.put("code", 2);
            data.put("message", "SplashScreen Call Back End");
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnSplashScreen", data);
    }

    @Override
    public void onKeyDown(int code, String message) {
        JSONObject data = new JSONObject();
        try {
            data.put("code", code);
            data.put("message", message);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("OnKey", data);
    }

    @Override
    public void onBindAccount(int code, String msg) {
        JSONObject data = new JSONObject();
        try {
            data.put("code", code);
            data.put("message", msg);
            Debug.Info(ChannelName + " 绑定帐号结果为: " + code + "返回结果: " + msg);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_OnBindAccount", data);
    }


    @Override
    public void OnKeyboardResult(int state, int height) {
        JSONObject data = new JSONObject();
        try {
            // The keyboard state goes under "code" and the height under "height", both exactly as
            // given.
            data.put("code", state);
            data.put("height", height);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_KeyboardResult", data);
    }

    @Override
    public void OnReceiveMessageResult(int count, int customerService) {
        JSONObject data = new JSONObject();
        try {
            // "total" holds the count of all received messages and "cs" the customer-service
            // count.
            data.put("total", count);
            data.put("cs", customerService);
            Debug.Info(ChannelName + " 收到总消息数: " + count + "，客服消息数：" + customerService);
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_ReceiveMessageResult", data);
    }

    @Override
    public void OnReceivePreRegisterResult(String orderId, String token, String sign) {
        JSONObject data = new JSONObject();
        try {
            data.put("orderId", orderId);
            data.put("token", token);
            data.put("sign", sign);
            // Only a fixed line is logged; the order id, token and sign go to Unity alone.
            Debug.Info(ChannelName + " 收到预注册消息");
        } catch (Exception e) {
            Debug.Exception(e);
        }
        SendMessageToUnity("Back_ReceivePreRegisterResult", data);
    }


}

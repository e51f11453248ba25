/*
 * Holds the host activity and channel name for the SDK proxies and carries their messages to
 * Unity. Each message becomes one string made of the Unity-side name, "@@", then the JSON. That
 * string is delivered on the UI thread to the SDKBack object's OnSDKCallBack method. An "error"
 * field of 1 marks a normal payload and 4 a missing one.
 */
package com.cydetix.sdk;

import android.app.Activity;
import android.os.Handler;

import com.cydetix.utils.Debug;
import com.cydetix.utils.ToolKits;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class ProxyBase
{
    protected Activity mainActivity = null;
    protected String ChannelName;

    public ProxyBase(Activity act, String channelName)
    {
        mainActivity = act;
        ChannelName = channelName;
    }

    /**
     * 发送信息回Unity.
     *
     * @param data Message.
     */
    public void SendMessageToUnity(String msg, JSONObject data)
    {
        // A null or JSONObject.NULL payload is replaced by a type-4 error message with no other
        // fields.
        if (null == data || data.equals(JSONObject.NULL))
        {
            SendMessageToUnityError(msg);
            return;
        }
        try
        {
            data.put("error", 1);
        }
        catch (Exception e)
        {
            Debug.Exception(e);
        }
        Debug.Info("发送到Unity =>" + "方法名: " + msg + " 参数: " + data);
        final String callSdkBackFunName = "OnSDKCallBack";
        final String callbackObjName = "SDKBack";
        // For example msg "OnLogout" with code 0 yields "OnLogout@@" followed by JSON holding
        // code, message and error 1; the caller's object itself gains the error key.
        final String ms = msg + "@@" + data;
        mainActivity.runOnUiThread(() -> UnityPlayer.UnitySendMessage(callbackObjName, callSdkBackFunName, ms));
    }

    public void SendMessageToUnityError(String msg)
    {
        JSONObject data = new JSONObject();
        try
        {
            data.put("error", 4);
        }
        catch (Exception e)
        {
            Debug.Exception(e);
        }
        Debug.Info("发送到Unity =>" + "方法名: " + msg + " 参数: " + data);
        final String callSdkBackFunName = "OnSDKCallBack";
        final String callbackObjName = "SDKBack";
        final String ms = msg + "@@" + data;
        mainActivity.runOnUiThread(() -> UnityPlayer.UnitySendMessage(callbackObjName, callSdkBackFunName, ms));
    }

    public void Alert(final String msg)
    {
        // The no-argument Handler binds to the calling thread's Looper, so Alert must be called
        // from a thread that has one; the alert appears after 500 ms.
        Handler handler = new Handler();
        handler.postDelayed(() -> mainActivity.runOnUiThread(() -> ToolKits.ShowDebugMessage(mainActivity, msg)), 500);
    }
}

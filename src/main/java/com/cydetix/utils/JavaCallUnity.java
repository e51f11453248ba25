/*
 * Reports events from Java to Unity as a JSON string such as {"type":3,"param":["ok",1]}, sent
 * through UnityPlayer.UnitySendMessage to the CallBack method of the object named USDKCallBack.
 */
package com.cydetix.utils;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android 回调给 Unity
 *
 */
public class JavaCallUnity {
    /**
     * UnitySendMessage finds its target by GameObject name, so this must match an object in the
     * Unity scene.
     */
    private static String callBackReceiverName = "USDKCallBack";

    /**
     * @param code  回调类型
     * @param param 附加参数, 以数组形式传给 Unity
     *
     */
    public static void sendCallBack(int code, Object... param) {
        // The "param" key is left out when no extra arguments are given. JSON errors are printed,
        // and whatever was built so far is still sent.
        JSONObject callBackObj = new JSONObject();
        try {
            callBackObj.put("type", code);
            if (param != null && param.length > 0) {
                JSONArray dataArray = new JSONArray();
                for (Object temParam : param) {
                    dataArray.put(temParam);
                }
                callBackObj.put("param", dataArray);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        UnityPlayer.UnitySendMessage(callBackReceiverName, "CallBack", callBackObj.toString());
    }

    public static void sendCallBack(int successCode) {

    }
}

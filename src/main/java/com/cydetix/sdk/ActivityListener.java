/*
 * Base class for SDK listeners. Most callbacks here do nothing, and subclasses override the ones
 * they need. The base class still stores the activity on onCreate, turns a permission result into
 * an alert plus a status call on sdkProxy, and exits the process on onDestroy. OnUnityMessage
 * calls a public method by name, looking first on the listener and then on the UnitySDKEventProxy.
 * Proxy methods are only found after setUnityProxy has run.
 */
package com.cydetix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import com.cydetix.utils.Debug;
import com.cydetix.utils.PermissionKit;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 所有Activity事件监听器的基类
 */
public class ActivityListener {
    protected String ListenerName;
    protected UnitySDKEventProxy unityProxy;
    protected PlatformSDKProxy sdkProxy;
    /**
     * Public methods of the runtime class, inherited ones included; filled once in the
     * constructor.
     */
    protected List<Method> methodsActivity;
    protected List<Method> methodsUnity;
    protected Activity mainActivity;
    public UnitySDKEventProxy getUnityProxy() { return unityProxy; }
    public PlatformSDKProxy getSdkProxy() { return sdkProxy; }
    protected void setUnityProxy(UnitySDKEventProxy value){
        unityProxy=value;
        // Appends on every call, so calling it twice lists each proxy method twice; lookup stops
        // at the first match, so the duplicates are never reached.
        methodsUnity.addAll(Arrays.asList(unityProxy.getClass().getMethods()));
    }

    public ActivityListener(){
        ListenerName="";
        methodsActivity=new ArrayList<>();
        methodsUnity=new ArrayList<>();
        // getClass() is the concrete subclass here, so its public methods and overrides are found
        // by OnUnityMessage.
        methodsActivity.addAll(Arrays.asList(getClass().getMethods()));
    }
    
    public void onCreate(Activity mActivity,Bundle bundle) {
        mainActivity=mActivity;
    }
    
    public void onStart() {
        
    }
    
    public void onRestart() {
        
    }
    
    public void onResume() {
        
    }
    
    public void onPause() {
        
    }
    
    public void onStop() {
        
    }
    
    public void onDestroy() {
        try {
            // Asks the proxy to record its log first, then ends the process. If unityProxy was
            // never set, the resulting NullPointerException is caught and logged, and the process
            // is not exited.
            unityProxy.SetClientLogBeforeExit();
            System.exit(0);
            Process.killProcess(Process.myPid());
        }
        catch (Exception ex){
            ex.printStackTrace();
            Debug.Exception(ex);
        }
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    }

    public void onNewIntent(Intent intent) {

    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The value is ignored by DefaultActivity, which returns super's result.
        return true;
    }
    
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }
    
    public void finish() {
        
    }

    public void onBackPressed() {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Only results for PermissionKit.REQUEST_CODE are handled. Only the first grant counts: if
        // two permissions come back granted and denied, the outcome is Succeed. An empty array, as
        // after a cancelled request, counts as Fail. This class never assigns sdkProxy, so it must
        // be set before a matching result arrives.
        if (requestCode == PermissionKit.REQUEST_CODE) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sdkProxy.Alert("权限开启成功");
                sdkProxy.onRequestedPermissionsResult(PlatformCode.Succeed, Arrays.toString(permissions));
            } else {
                sdkProxy.Alert("权限开启失败");
                sdkProxy.onRequestedPermissionsResult(PlatformCode.Fail, Arrays.toString(permissions));
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig){
        
    }

    public void ToNotify(String msg){

    }

    public void onWindowFocusChanged(boolean hasFocus){

    }

    public void OnUnityMessage(String methodName , String parameter)
    {
        Debug.Info("OnUnityMessage Method Name: " + methodName + " Params: " + parameter);
        // A null or empty name is logged and ignored, and no lookup is made.
        if(methodName == null || methodName.isEmpty()){
            Debug.Error( this.getClass().getName() + " Methods 为空");
            return;
        }
        try {
            // Look the method up on this listener first, then on the Unity proxy
            for(Method method:methodsActivity)
            {
                if( method.getName().equals(methodName) && method.getParameterCount() < 2 ) {
                    // Matches by name among methods of at most one parameter: a one-parameter
                    // method gets the String, one without parameters (RecordOnGameLaunch) none.
                    method.invoke(this, method.getParameterCount() == 0 ? new Object[0] : new Object[]{parameter});
                    return;
                }
            }
            // Checked only when no listener method matched. Among overloads of the same name, the
            // first one in getMethods order wins.
            for(Method method:methodsUnity)
            {
                if( method.getName().equals(methodName) && method.getParameterCount() < 2 ) {
                    method.invoke(unityProxy, method.getParameterCount() == 0 ? new Object[0] : new Object[]{parameter});
                    return;
                }
            }
            // Reached when neither list has a method of that name taking zero or one parameter.
            Debug.Error("OnUnityMessage 没有找到对应方法 Method Name: " + methodName + " Params: " + parameter);
        }
        catch (Exception ex){
            // Catches a wrong argument type, for example a one-parameter method that does not take
            // a String. Also catches an exception thrown by the invoked method, which arrives
            // wrapped in InvocationTargetException.
            Debug.Exception(ex);
        }
    }

    public void onTrimMemory(int level){

    }
}

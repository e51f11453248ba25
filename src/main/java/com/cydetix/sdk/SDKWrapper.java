/*
 * Forwards Activity lifecycle and input callbacks to one ActivityListener whose class name is read
 * from the application's manifest metadata. A single lazily created instance is shared across the
 * process. onCreate must run first: it stores the activity, resets the SDK type to Normal, loads
 * the listener and then forwards onCreate. Every other method calls the listener without a null
 * check, so the metadata must name a loadable listener before any of them is used.
 */
package com.cydetix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cydetix.utils.Debug;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Set;

public class SDKWrapper {
    private static SDKWrapper instance;
    private SDKType type;
    private ActivityListener listener;
    private Activity mainActivity;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static SDKWrapper GetInstance() {
        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    public ActivityListener getListener() {
        return listener;
    }

    public void SetSdkType(SDKType t) {
        type = t;
    }

    private void initActivityListeners() {
        Application application = mainActivity.getApplication();
        Bundle bundle = null;
        try {
            // Metadata comes from the manifest's application entry; if the lookup fails, bundle
            // stays null and the method returns without a listener.
            bundle = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (bundle == null) {
            Debug.Log("can't find metadata");
            return;
        }

        Set<String> keys = bundle.keySet();
        if(keys == null){
            Debug.Log("can't find metadata key set");
            return;
        }
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();

            // Only keys starting with "listener." count, and their string values must be fully
            // qualified class names.
            if(!key.startsWith("listener.")){
                continue;
            }

            String name = bundle.getString(key);
            try {
                Class<?> classType = Class.forName(name);
                Constructor<?>[] constructors = classType.getConstructors();
                // constructors[0] is invoked with no arguments, so loading works only when that
                // public constructor takes none; any failure, including a class with no public
                // constructor, is logged and the key is skipped. With several listener keys, each
                // loaded class replaces the one before, and the key set's iteration order decides
                // which remains.
                listener = (ActivityListener) constructors[0].newInstance();
            } catch (Exception e) {
                Debug.Exception(e);
            }
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mainActivity = activity;
        // The type is reset on every onCreate, overriding any earlier SetSdkType call.
        type = SDKType.Normal;
        initActivityListeners();
        listener.onCreate(activity,savedInstanceState);
    }

    public void onStart() {
        listener.onStart();
    }

    public void onRestart() {
        listener.onRestart();
    }

    public void onPause() {
        listener.onPause();
    }

    public void onResume() {
        listener.onResume();
    }

    public void onNewIntent(Intent intent) {
        listener.onNewIntent(intent);
    }

    public void onStop() {
        listener.onStop();
    }

    public void onDestroy() {
        listener.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        listener.onConfigurationChanged(newConfig);
    }

    public void onKeyDown(int keyCode, KeyEvent event) {
        listener.onKeyDown(keyCode,event);
    }

    public void onKeyUp(int keyCode, KeyEvent event) {
        listener.onKeyUp(keyCode,event);
    }

    public void onBackPressed() {
        listener.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        listener.onActivityResult(requestCode,resultCode,data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        listener.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    public void finish()
    {
        listener.finish();
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        listener.onWindowFocusChanged(hasFocus);
    }

    public void OnUnityMessage(String methodName,String parameter)
    {
        listener.OnUnityMessage(methodName,parameter);
    }

    public void onTrimMemory(int level) {
        listener.onTrimMemory(level);
    }

}

/*
 * Runs the Unity player screen and hands every lifecycle, input, permission, configuration and
 * memory callback it receives to the SDKWrapper singleton. Each forward sits in its own try/catch,
 * so an exception from the SDK side is printed and logged and the Unity player's own handling
 * still runs. Lifecycle callbacks call super first and then the SDK. Key, finish, permission,
 * configuration and back-press callbacks reach the SDK before super. Unity code calls
 * OnUnityMessage through the static instance to reach SDKWrapper.
 */
package com.cydetix.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cydetix.sdk.ApplicationProxy;
import com.cydetix.sdk.SDKWrapper;
import com.cydetix.utils.ActivityHook;
import com.cydetix.utils.Debug;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class DefaultActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate after super.onCreate, so it stays null until the first instance gets that
     * far; a later instance overwrites it.
     */
    private static DefaultActivity instance;

    public static DefaultActivity getInstance()
    {
        return instance;
    }
    /**
     * @return UnityPlayer
     */
    public UnityPlayer unityPlayer(){
        // Returns the field that UnityPlayerActivity fills in its own onCreate, so calling this
        // before onCreate has run gives no player.
        return super.mUnityPlayer;
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        // One try covers all five steps, so if the orientation hook or super.onCreate throws, the
        // remaining steps are skipped and the error is only logged.
        try {
            // Runs before super.onCreate, so the hook is in place before the Unity base class sets
            // itself up.
            ActivityHook.hookOrientation(this);
            super.onCreate(bundle);
            instance=this;
            ApplicationProxy.getInstance().addActivity(this);
            // The SDK receives the same Bundle the system passed in, which is null on a fresh
            // start and holds saved state on re-creation.
            SDKWrapper.GetInstance().onCreate(this,bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
            Debug.Error(SDKWrapper.GetInstance().toString() + " OnCreate Exception : " + ex.getMessage());
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Same pattern as the other callbacks: the error is printed, then logged with SDKWrapper's
        // string form as a prefix, and nothing is rethrown.
        try{
        	SDKWrapper.GetInstance().onStart();
    	}
		catch (Exception ex)
		{  
			ex.printStackTrace();
			Debug.Error(SDKWrapper.GetInstance().toString() + " OnStart Exception : " + ex.getMessage());
		}
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    	try{
            SDKWrapper.GetInstance().onRestart();
		}
		catch (Exception ex)
		{  
			ex.printStackTrace();
			Debug.Error(SDKWrapper.GetInstance().toString() + " onRestart Exception : " + ex.getMessage());
		}
    }
    @Override
    protected void onResume() {
        super.onResume();
        try{
        	SDKWrapper.GetInstance().onResume();
    	}
		catch (Exception ex)
		{  
			ex.printStackTrace();
			Debug.Error(SDKWrapper.GetInstance().toString() + " onResume Exception : " + ex.getMessage());
		}
    }
    @Override
    protected void onPause() {
        super.onPause();
        try{
        	SDKWrapper.GetInstance().onPause();
    	}
		catch (Exception ex)
		{  
			ex.printStackTrace();
			Debug.Error(SDKWrapper.GetInstance().toString() + " onPause Exception : " + ex.getMessage());
		}
    }
    @Override
    protected void onStop() {
        super.onStop();
        try{
        	SDKWrapper.GetInstance().onStop();
    	}
		catch (Exception ex)
		{  
			ex.printStackTrace();
			Debug.Error(SDKWrapper.GetInstance().toString() + " onStop Exception : " + ex.getMessage());
		}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
        	SDKWrapper.GetInstance().onDestroy();
    	}
		catch (Exception ex)
		{  
			ex.printStackTrace();
			Debug.Error(SDKWrapper.GetInstance().toString() + " onDestroy Exception : " + ex.getMessage());
		}
    }
        
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	try{
            SDKWrapper.GetInstance().onActivityResult(requestCode,resultCode,data);
		}
		catch (Exception ex)
		{  
			ex.printStackTrace();
			Debug.Error(SDKWrapper.GetInstance().toString() + " onActivityResult Exception : " + ex.getMessage());
		}
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try{
            SDKWrapper.GetInstance().onNewIntent(intent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Debug.Error(SDKWrapper.GetInstance().toString() + " onNewIntent Exception : " + ex.getMessage());
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try{
            // Whatever SDKWrapper returns is ignored; the value reported to the system comes only
            // from super.onKeyUp.
            SDKWrapper.GetInstance().onKeyUp(keyCode,event);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Debug.Error(SDKWrapper.GetInstance().toString() + " onKeyUp Exception : " + ex.getMessage());
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try{
            // As with key-up, the SDK's result has no effect; only super decides whether the key
            // was consumed.
            SDKWrapper.GetInstance().onKeyDown(keyCode,event);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Debug.Error(SDKWrapper.GetInstance().toString() + " onKeyDown Exception : " + ex.getMessage());
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void finish() {
        try{
            // The SDK is told before super.finish, so it runs while the activity has not yet been
            // marked as finishing.
            SDKWrapper.GetInstance().finish();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Debug.Error(SDKWrapper.GetInstance().toString() + " finish Exception : " + ex.getMessage());
        }
       super.finish();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        try{
            // The SDK handles the permission result first; super is still called even if the SDK
            // throws.
            SDKWrapper.GetInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Debug.Error(SDKWrapper.GetInstance().toString() + " onRequestPermissionsResult Exception : " + ex.getMessage());
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try{
            SDKWrapper.GetInstance().onConfigurationChanged(newConfig);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Debug.Error(SDKWrapper.GetInstance().toString() + " onConfigurationChanged Exception : " + ex.getMessage());
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        try{
            SDKWrapper.GetInstance().onBackPressed();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Debug.Error(SDKWrapper.GetInstance().toString() + " onBackPressed Exception : " + ex.getMessage());
        }
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes reach the SDK after super has processed them.
        super.onWindowFocusChanged(hasFocus);
        try{
            SDKWrapper.GetInstance().onWindowFocusChanged(hasFocus);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Debug.Error(SDKWrapper.GetInstance().toString() + " OnStart Exception : " + ex.getMessage());
        }
    }

    /**
     * Unity to Java
     * @param methodName name of the method to invoke
     * @param parameter argument passed to that method
     * @return empty string
     */

    public String OnUnityMessage(String methodName , String parameter) {
        // No try/catch here, so an exception from SDKWrapper propagates back to the Unity caller.
        // On success the result is always an empty string, whatever the called method did.
        SDKWrapper.GetInstance().OnUnityMessage(methodName, parameter);
        return "";
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try{
            // The level can be compared with the TRIM_MEMORY constants in PlatformCode, whose
            // values match Android's trim levels.
            SDKWrapper.GetInstance().onTrimMemory(level);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Debug.Error(SDKWrapper.GetInstance().toString() + " onTrimMemory Exception : " + ex.getMessage());
        }
    }
}

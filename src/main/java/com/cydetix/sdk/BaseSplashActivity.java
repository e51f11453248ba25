/*
 * Abstract splash screen that registers itself, starts HttpRequester, and goes full screen with no
 * title bar. After 500 ms it opens DefaultActivity with a custom transition. The splash does not
 * close itself when it moves on; Kill finishes it on request.
 */
package com.cydetix.sdk;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.cydetix.R;
import com.cydetix.main.DefaultActivity;
import com.cydetix.utils.ActivityHook;
import com.cydetix.utils.Debug;
import com.cydetix.utils.HttpRequester;

/**
 * SplashScreen基类
 */
abstract public class BaseSplashActivity extends Activity {
    protected Intent activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // These run before super.onCreate, so the orientation hook, the registration and
            // HttpRequester setup all happen first.
            ActivityHook.hookOrientation(this);
            ApplicationProxy.getInstance().addActivity(this);
            HttpRequester.OnCreate();
            super.onCreate(savedInstanceState);
            // Window features must be requested before any content is set, and this class sets no
            // content view.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            Debug.Info("Start Splash Activity");
            Handler h = new Handler();
            // The Handler is bound to the creating thread's looper, the main thread here, so
            // toMainActivity runs on it about 500 ms later.
            h.postDelayed(this::toMainActivity, 500);
        } catch (Exception e) {
            Debug.Exception(e);
        }
    }

    protected void playSplashAmine() {
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected void toMainActivity() {
        activity = new Intent(BaseSplashActivity.this, DefaultActivity.class);
        activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(activity, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        // Android only applies overridePendingTransition when it is called right after
        // startActivity, so it must stay directly after that call.
        overridePendingTransition(R.anim.activity_in, R.anim.activity_set);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    public void Kill(){
        // Closes the splash, which toMainActivity leaves open.
        finish();
    }
}

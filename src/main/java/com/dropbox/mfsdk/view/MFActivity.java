/*
 * Picks one SDK page from the launch intent's view code and keeps it as currentView. onBackPressed
 * inspects currentView to tell the game's listener how the page was left. A missing or unknown
 * code finishes the activity at once. The activity also owns a single progress dialog shared by
 * its pages. It forwards two results it receives: file choices go to MFWebView's pending
 * callbacks, and permission results go to MF.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.floatwindow.FloatShowView;
import com.dropbox.mfsdk.myinterface.IMFListener;

/**
 * Hosts the SDK pages. Extra "V" is the view code, "R" the page url and "P" the product id of a
 * pay request.
 */
public class MFActivity extends Activity {
    public static final int LOGIN = 101;
    public static final int WEB = 102;
    /** Third-party customer service page: a chat, so the keyboard must not cover its input. */
    public static final int WEB_PROFILE = 1021;
    public static final int GAME_HUB = 103;
    public static final int PAY_CENTER = 104;

    private View currentView;
    private CProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra("R");
        // getIntExtra defaults to 0, which matches no case and reaches default.
        switch (intent.getIntExtra("V", 0)) {
            case LOGIN:
                showView(new LoginViewNew(this));
                break;
            case WEB:
                showView(new FloatShowView(this, url));
                break;
            case WEB_PROFILE:
                showView(new FloatShowView(this, url));
                // Only the customer service page gets the keyboard workaround; WEB shows the same
                // view without it.
                AndroidBug5497Workaround.assistActivity(this);
                break;
            case GAME_HUB:
                showView(new GameHubView(this, this, url));
                break;
            case PAY_CENTER:
                showView(new PayCenterView(this, this, url, intent.getStringExtra("P")));
                break;
            default:
                finish();
        }
    }

    /**
     * Page changes from onCreate, onBackPressed and LoginViewNew go through here, so currentView
     * tracks what is on screen. setContentView replaces the earlier page.
     */
    public void showView(View view) {
        currentView = view;
        setContentView(view);
    }

    public void showProgress() {
        // Each call builds a fresh dialog into the single field; dismissProgress closes only the
        // latest one.
        progressDialog = CProgressDialog.createDialog(this);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling the field makes a second dismiss do nothing.
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The reset page goes back to the login page; leaving the login page is a cancelled switch.
        if (currentView instanceof ForgetView) {
            showView(new LoginViewNew(this));
            return;
        }
        if (currentView instanceof LoginViewNew) {
            MF.mfContext.imfListener.onQuit(IMFListener.SWITCH, "cancel");
        } else if (currentView instanceof PayCenterView) {
            // Backing out of the pay page reports failure code 3008 to the listener.
            MF.mfContext.imfListener.onFailed(IMFListener.PAY, 3008, "fail");
        }
        // Runs after the listener calls, so the game is told before the activity finishes.
        super.onBackPressed();
    }

    /** Result of MFWebView's file chooser (PickMediaActivity): the chosen uri, or null on cancel. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != MFWebView.FCR) {
            return;
        }
        // A cancelled picker or a result without data passes null, which the web file chooser
        // callbacks take as no file chosen.
        Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
        // Both the array and single-uri callbacks are answered and cleared, so a later result
        // cannot reach a stale callback.
        if (MFWebView.mUMA != null) {
            MFWebView.mUMA.onReceiveValue(uri == null ? null : new Uri[]{uri});
            MFWebView.mUMA = null;
        }
        if (MFWebView.mUM != null) {
            MFWebView.mUM.onReceiveValue(uri);
            MFWebView.mUM = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so MF sees the results of permission requests made while this activity is in
        // front.
        MF.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

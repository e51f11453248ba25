/*
 * createDialog keeps one loading dialog in a static field, dismissing any earlier one before it
 * builds a new centred, non-focusable dialog from the LoadingDialog style and
 * mf_view_progress_dialog layout. dismiss clears the static field, and both show and dismiss
 * swallow exceptions thrown by the platform calls.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dropbox.mfsdk.utils.Utils;

/**
 *    加载动画Dialog
 */
public class CProgressDialog extends Dialog{
    private static CProgressDialog webProgressDialog;

    public CProgressDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public CProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static CProgressDialog createDialog(Context context){
        if (webProgressDialog!= null) {
            webProgressDialog.dismiss();
        }

        Resources resources = context.getResources();
        String pkg = context.getPackageName();

        webProgressDialog = new CProgressDialog(context,resources.getIdentifier("LoadingDialog", "style", pkg));
        webProgressDialog.setContentView(resources.getIdentifier("mf_view_progress_dialog", "layout", pkg));
        webProgressDialog.setCanceledOnTouchOutside(false);
        webProgressDialog.getWindow().getAttributes().gravity=Gravity.CENTER;
        // FLAG_NOT_FOCUSABLE leaves input focus with the window underneath, so the dialog does not
        // take key events or the keyboard from it.
        webProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return webProgressDialog;
    }

    public static void initWindow(CProgressDialog the_dialog) {   
        Window window=the_dialog.getWindow();   
        WindowManager.LayoutParams layoutParams=window.getAttributes();   
        window.setGravity(Gravity.CENTER);
        // Makes the window a 60dp square at 70% opacity; the dialog passed in must already have a
        // window, such as one returned by createDialog.
        layoutParams.height=layoutParams.width=Utils.dip2px(the_dialog.getContext(), 60);   
        layoutParams.alpha=0.7f;   
        window.setAttributes(layoutParams);   
    }

    public CProgressDialog setTitile(String strTitle){
        return webProgressDialog;
    }

    public CProgressDialog setMessage(String strMessage){
        return webProgressDialog;
    }

    @Override
    public void show() {
        try {
            super.show();
        }catch (Exception ignored){

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        }catch (Exception ignored){

        }
        // Cleared after every dismiss, so the next createDialog has no earlier dialog to close.
        webProgressDialog = null;
    }
}

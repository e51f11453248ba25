/*
 * Wraps android.util.Log under the tag "usdk" behind one shared on/off switch, and can show a
 * blocking alert over the current Unity activity.
 */
package com.cydetix.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class LOG {

    public static final String logTag = "usdk";
    /**
     * Public and static, so any caller can flip it; when false, d, e and i drop their messages.
     */
    public static boolean open = true;


    /**
     * An instance method, but it writes the static flag, so the change affects every caller.
     */
    public final void setOpen(boolean isOpen){
        open = isOpen;
    }



    public static void d(String msg) {
        if(open){
            Log.d(logTag, msg);
        }
    }

    public static void e(String msg) {
        if(open){
            Log.e(logTag, msg);
        }
    }

    public static void i(String msg) {
        if(open){
            Log.i(logTag, msg);
        }
    }

    /**
     * Builds the dialog on the UI thread, where dialogs must be created. It can't be cancelled, so
     * only the button closes it, and pressing it finishes the current Unity activity.
     */
    public static void ShowAlertDialog(String title, String content){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder errorDialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton("???", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                UnityPlayer.currentActivity.finish();
                            }
                        });
                errorDialog.setCancelable(false);
                errorDialog.show();
            }
        });
    }

}

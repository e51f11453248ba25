/*
 * Manages a single loading dialog shared through a lazily created singleton. show and showLaunch
 * build the dialog from package resources looked up by name (a style, the splash layout and an
 * image id), and rebuild it when called with a different Context. dismiss closes the dialog and
 * forgets both dialog and Context, so the next call rebuilds. Both show paths write the same
 * mDialog field, so showLaunch with the same Context after show re-shows the dialog create built,
 * and the reverse also holds.
 */
package com.cydetix.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public final class Loading {

    /**
     * Single shared instance, set once by getInstance.
     */
    private static Loading mInstance;

    /**
     * Context the current dialog was built with, compared by reference to decide whether to
     * rebuild.
     */
    private Context mContext;

    private Dialog mDialog;

    /**
     * 构造初始化
     * @param context
     */
    private void create(Context context) {
        this.mContext = context;
        Resources resource = context.getResources();
        String pkgName = mContext.getPackageName();

        try {
            // Resources are looked up by name in the host app's package, and getIdentifier gives 0
            // for an unknown name. A failure after the Dialog is constructed leaves mDialog set
            // but without its content or show listener.
            mDialog = new Dialog(mContext, resource.getIdentifier("blz_style_loading", "style", pkgName));
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Both builders inflate the same splash layout. They differ only in the dialog style
            // and in which image id gets animated.
            View view = LayoutInflater.from(mContext).inflate(resource.getIdentifier("splash", "layout", pkgName), null);
            ImageView imageView = view.findViewById(resource.getIdentifier("blz_img_loading", "id", pkgName));
            mDialog.setContentView(view);
            mDialog.setCancelable(true);
            mDialog.setOnShowListener(new OnShowListener(this, imageView));
        }catch (Exception e) {
            Debug.Exception(e);
        }
    }

    /**
     * Mirrors create, but uses the launch style and animates blz_img_launcher; errors are printed
     * instead of passed to Debug.
     */
    private void createLaunch(Context context) {
        this.mContext = context;
        Resources resource = context.getResources();
        String pkgName = mContext.getPackageName();

        try {
            mDialog = new Dialog(mContext, resource.getIdentifier("blz_view_launch_game", "style", pkgName));
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(mContext).inflate(resource.getIdentifier("splash", "layout", pkgName), null);
            ImageView imageView = view.findViewById(resource.getIdentifier("blz_img_launcher", "id", pkgName));
            mDialog.setContentView(view);
            mDialog.setCancelable(true);
            mDialog.setOnShowListener(new OnShowListener(this, imageView));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 销毁
     */
    public void dismiss(){
        // Clearing both fields makes the next show or showLaunch build a fresh dialog for its
        // Context.
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
            mContext = null;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示缓冲动画
     * @param context 上下文
     */
    public void show(Context context){
        // First call builds the dialog, and a later call with the same Context reuses it. A
        // different Context closes the old dialog and builds a new one on the new Context.
        if(mDialog == null) {
            create(context);
        }

        if (mContext != context) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            create(context);
        }

        // Shows only when not already showing, so repeated calls don't stack dialogs.
        if (mDialog != null && !mDialog.isShowing()) {
            try {
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as show, but builds with createLaunch.
     */
    public void showLaunch(Context context) {
        if(mDialog == null) {
            createLaunch(context);
        }

        if (mContext != context) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            createLaunch(context);
        }

        if (mDialog != null && !mDialog.isShowing()) {
            try {
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Double-checked lock on the class monitor, so concurrent first calls create only one
     * instance.
     */
    public static Loading getInstance(){
        if(mInstance == null){
            synchronized(Loading.class){
                if(mInstance == null){
                    mInstance = new Loading();
                }
            }
        }

        return mInstance;
    }

    /**
     * The image's drawable must be an AnimationDrawable, or the cast in onShow throws when the
     * dialog appears.
     */
    static final class OnShowListener implements DialogInterface.OnShowListener {

        final Loading loading;
        final ImageView imageView;

        OnShowListener(Loading loading, ImageView imageView) {
            this.loading = loading;
            this.imageView = imageView;
        }

        public void onShow(DialogInterface dialog) {
            ((AnimationDrawable)this.imageView.getDrawable()).start();
        }
    }
}

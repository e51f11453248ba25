/*
 * Shows a blocking update notice inside an existing MFDialog and handles its single button.
 * Construction configures the dialog's window, inflates the notice layout into this view and fills
 * in the text. All of it reads the static UpdateInfo fields, so those must be filled before the
 * view is built. A click opens UpdateInfo.mHref when it is set. Only when UpdateInfo.mForce is
 * "off" does the click also dismiss the dialog and report INIT success, with the stored data, to
 * the listener in MF.mfContext.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.myinterface.IMFListener;

public class ForeceUpdateDialog extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    private Resources resource;
    private View rootView;
    private MFDialog dialog;
    private TextView tvContent;
    private int id_suer;
    private String pkName;
    private String data;

    /**
     * The dialog must already have a window, because initView reads and rewrites its attributes
     * before inflating anything.
     */
    public ForeceUpdateDialog(Context context,MFDialog dialog,String data) {
        super(context);
        this.mContext = context;
        this.dialog=dialog;
        this.data=data;
        initView();
    }

    private void initView() {
        resource = mContext.getResources();
        pkName = mContext.getPackageName();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        p.format = PixelFormat.RGBA_8888;
        // Plain assignment replaces every existing flag with FLAG_NOT_TOUCH_MODAL alone, so
        // touches outside the dialog go to the windows behind it.
        p.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        p.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(p);
        // Ids and the layout are found by name in the host package at runtime, not through R
        // constants.
        id_suer = resource.getIdentifier("notice_suer", "id", pkName);
        // Passing this as root attaches the inflated layout as children of this view and returns
        // this view.
        rootView = LayoutInflater.from(mContext).inflate(resource.getIdentifier("floawind_notice", "layout", pkName), this);
        int tvContentId = resource.getIdentifier("modle_notice", "id", pkName);
        tvContent = rootView.findViewById(tvContentId);
        // An empty mContent leaves the text the layout already holds.
        if(!UpdateInfo.mContent.equals("")){
            tvContent.setText(UpdateInfo.mContent);
        }
        rootView.findViewById(id_suer).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(!UpdateInfo.mHref.isEmpty()){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(UpdateInfo.mHref));
            mContext.startActivity(intent);
        }

        // For any other mForce value the dialog stays open, so init is never reported and the
        // button can be pressed again.
        if(UpdateInfo.mForce.equals("off")){
            dialog.dismiss();
            MF.mfContext.imfListener.onSuccess(IMFListener.INIT,data);
        }
    }
}

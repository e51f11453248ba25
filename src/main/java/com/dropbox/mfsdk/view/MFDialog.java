package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain SDK dialog (style "CustomDialog") whose content is set by the caller, e.g. ForeceUpdateDialog.
 */
public class MFDialog extends Dialog {
    public MFDialog(Context context) {
        super(context, context.getResources().getIdentifier("CustomDialog", "style", context.getPackageName()));
    }
}

/*
 * Shows a fixed-width dialog whose WebView loads an agreement page for the given AgreementType,
 * with a confirm button that only dismisses it. onCreate builds the page URL from the remote
 * agreement base, the type, and the app id and SDK/app versions held in MFContext. The window is
 * sized against the hosting Activity's display, so the context passed in must be an Activity.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.dropbox.mfsdk.base.ApiService;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.utils.ConvertUtils;
import com.dropbox.mfsdk.utils.SDKLogger;

public class AgreementDialog extends Dialog {
    private static final String TAG = AgreementDialog.class.getSimpleName();

    private AgreementType type;
    private Activity activity;
    private WebView web;

    public AgreementDialog(Context context, AgreementType type) {
        // Looks up a style named "AgreementDialog" in the app's own package; if none exists,
        // getIdentifier returns 0 and the dialog uses the default dialog theme.
        this(context, context.getResources().getIdentifier("AgreementDialog", "style", context.getPackageName()), type);
    }

    public AgreementDialog(Context context, int themeResId, AgreementType type) {
        super(context, themeResId);
        // The cast throws ClassCastException for any non-Activity context; the Activity is kept so
        // onCreate can use its WindowManager.
        activity = (Activity) context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = getContext().getResources();
        String pkg = getContext().getPackageName();
        View view = LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_dialog_agreement", "layout", pkg), null);
        setContentView(view);

        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Width is 360dp converted to pixels; height is 90% of the display height, so a 2000px
            // tall display gives 1800px.
            dialogWindow.setLayout(ConvertUtils.dp2px(getContext(), 360.0F), (int) (size.y * 0.9));
        }

        web = view.findViewById(resources.getIdentifier("web_content", "id", pkg));

        Button button = view.findViewById(resources.getIdentifier("btn_confirm", "id", pkg));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The type is joined by string concatenation, so its toString() forms the path segment;
        // the query parameters follow in the order app_id, v_sdk, v_app.
        String url = RemoteRequestUrl.agreement() + '/' + type + "?app_id=" + MFContext.appid + "&v_sdk=" + MFContext.SDK_VERSION + "&v_app=" + MFContext.version;
        web.loadUrl(url);
    }

    /**
     * Fetches the agreement text by the enum's name through ApiService and only logs the returned
     * body; no view is touched.
     */
    private void getRichText() {
        ApiService.getAgreement(type.name(), new IResponse<String>() {
            @Override
            public void onSuccess(String data) {
                SDKLogger.i(TAG, data);
            }
        });
    }

}

/*
 * Shows a payment page in a full-screen MFWebView and turns the page's JavaScript calls into SDK
 * results. The web view sits under the inflated layout's other children, and a JsObject is exposed
 * to the page as "Morefun" before the URL loads. Each outcome reports to MF.mfContext.imfListener
 * and finishes the hosting activity, and the back button counts as a failure with code 3008.
 */
package com.dropbox.mfsdk.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.myinterface.IMFListener;

public class PayCenterView extends FrameLayout {

    private Context context;
    private MFActivity activity;
    private String url;
    private String product_id;
    private Resources resource;
    private String pkgName;
    private MFWebView webView;
    private FrameLayout rootView;

    public PayCenterView(Context context, MFActivity activity, String url, String product_id) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.product_id = product_id;
        init();
    }

    public void init() {
        resource = getContext().getResources();
        pkgName = getContext().getPackageName();
        // With this as the root, the layout is attached and this view is returned, so rootView is
        // this PayCenterView.
        rootView = (FrameLayout) LayoutInflater.from(getContext()).inflate(resource.getIdentifier("mf_view_web", "layout", pkgName), this);
        webView = new MFWebView(getContext());
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http resources from loading on an https payment page.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Index 0 places the web view beneath the layout's own children, such as the back button.
        rootView.addView(webView, 0);
        rootView.findViewById(resource.getIdentifier("back", "id", pkgName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                MF.mfContext.imfListener.onFailed(IMFListener.PAY, 3008, "fail");

            }
        });
        // The interface is added before loadUrl, so the first page load can already call it.
        webView.addJavascriptInterface(new JsObject(), "Morefun");
        webView.loadUrl(url);

    }

    private class JsObject {
        @JavascriptInterface
        public void onClose(String data) {
            // data is not read; closing the page counts as success.
            MF.mfContext.imfListener.onSuccess(IMFListener.PAY, "success");
            activity.finish();

        }

        @JavascriptInterface
        public void onPayError(String data) {
            // Code 3006 marks a failure reported by the page itself.
            MF.mfContext.imfListener.onFailed(IMFListener.PAY, 3006, "failed");
            activity.finish();
        }

        @JavascriptInterface
        public void onCallGooglePay(String extra) {
            // Hands the purchase to GPBridgeActivity with the product id from the constructor and
            // the page's extra string. This screen then closes without reporting a result here.
            Intent intent = new Intent(context, GPBridgeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("sku", product_id);
            intent.putExtra("extraData", extra);
            context.startActivity(intent);
            activity.finish();
        }

        @JavascriptInterface
        public void onActivateBrowser(String linkUrl) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(linkUrl));
            // A missing browser is only logged, and the screen closes either way.
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            activity.finish();
        }
    }
}

/*
 * Hosts a web page in a frame with a back button that closes the whole activity. The
 * three-argument constructor stores the URL and activity and then runs init. init inflates the web
 * layout into this frame and puts a new MFWebView underneath the layout's own children. It then
 * attaches a WebViewClient and loads the URL. The one-argument constructor skips init, which
 * leaves an empty frame.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class GameHubView extends FrameLayout {
    /**
     * Starts empty and is set only by the three-argument constructor, before init uses it.
     */
    private String url = "";
    private MFActivity activity;

    public GameHubView(Context context) {
        super(context);
    }

    public GameHubView(Context context, MFActivity activity, String url) {
        this(context);
        this.url = url;
        this.activity = activity;
        init();
    }


    public void init() {

        Resources resources = getContext().getResources();

        String packageName = getContext().getPackageName();

        LayoutInflater mInflater = LayoutInflater.from(getContext());

        // Inflating with this as root returns this frame, so the cast holds and the children are
        // added here.
        FrameLayout gameHubView = (FrameLayout) mInflater.inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);


        MFWebView mfWebView = new MFWebView(getContext());
        // Index 0 puts the web view first in drawing order, so it lies beneath the back button and
        // other layout children.
        gameHubView.addView(mfWebView,0);
        gameHubView.findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity outright instead of stepping back through the page
                // history.
                activity.finish();
            }
        });
        // Each override only calls super, so loading, errors and SSL problems get the default
        // handling, which cancels a load on an SSL error.
        mfWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });
        // The client is set before loading so that it also handles the first page.
        mfWebView.loadUrl(url);
    }


}

/*
 * A web panel for MFActivity: the constructor stores the activity and URL, then init() inflates
 * the mf_floaview_web layout into this view. It then finds the web view and close button by
 * resource name and starts loading the URL. Closing goes through the activity's back handling.
 */
package com.dropbox.mfsdk.floatwindow;

import android.content.res.Resources;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.MFWebView;

public class FloatShowView extends FrameLayout {

	private MFActivity activity;
	private MFWebView webView;
	private FrameLayout rootView;
	private LinearLayout close;
	private Resources resource;
	private String pkgName;
	private String webUrl;


	public FloatShowView(MFActivity activity, String url) {
		super(activity);
		this.activity = activity;
		webUrl = url;
		init();
	}

	
	public void init() {
		resource = activity.getResources();
		pkgName = activity.getPackageName();
		
		// Ids are resolved by name in the host package; a missing name gives 0, and the lookups
		// below then return null.
		int	viewIdWeb = resource.getIdentifier("web", "id", pkgName);
		int	viewIdClose = resource.getIdentifier("mf_close", "id", pkgName);
		// Inflating with this as root attaches the layout and returns this view, so rootView is
		// this FrameLayout.
		rootView = (FrameLayout) LayoutInflater.from(this.activity).inflate(
				resource.getIdentifier("mf_floaview_web", "layout", pkgName), this);
		webView = rootView.findViewById(viewIdWeb);
		// webViewClient is a field initializer, which runs before the constructor body, so it is
		// already set here.
		webView.setWebViewClient(webViewClient);

		close = rootView.findViewById(viewIdClose);

		webView.loadUrl(webUrl);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing defers to the activity's onBackPressed() rather than removing this view
				// directly.
				activity.onBackPressed();
			}
		});
	}
	
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
		
			// The default handling cancels the load when an SSL error occurs.
			super.onReceivedSslError(view, handler, error);
		}
	};
	
	

	 
 
}

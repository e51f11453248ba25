/*
 * Hosts SDK web pages in a WebView that runs JavaScript and lets pages open popup windows. Any
 * link that is not HTTP or HTTPS is handed to another app through an intent. Popups become child
 * views of the view that asked for them. The chrome client also answers file inputs: newer
 * platform hooks go through a media permission request and then PickMediaActivity, while older
 * hooks open the system image picker, and each picker is started for result on the hosting
 * activity with request code FCR. The page's pending file callbacks and the camera photo URI live
 * in public static fields, so every instance shares them.
 */
package com.dropbox.mfsdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.dropbox.mfsdk.utils.SDKLogger;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MFWebView extends WebView {
    private static final String TAG = "WebView";
    private Activity activity;
    /**
     * Single-URI callback from the older openFileChooser hooks; each new call overwrites it.
     */
    public static ValueCallback<Uri> mUM;
    /**
     * Multi-URI callback from onShowFileChooser; it is kept until answered, and
     * answerPageWithNothing clears it after a denial.
     */
    public static ValueCallback<Uri[]> mUMA;
    public static Uri mCM;//拍照生成的图片uri
    /**
     * Request code shared by every picker this view starts for result, so the activity gets the
     * same code whichever picker was used.
     */
    public static final int FCR = 9001;


    public MFWebView(Context context) {
        super(context);
        // The context must be an Activity, because pickers and permission requests are started on
        // it; any other context fails this cast with ClassCastException.
        activity = (Activity) context;
        init();

    }

    public MFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        init();
    }

    private void init() {
        // 100 means an initial scale of 100 percent.
        this.setInitialScale(100);
        this.setWebChromeClient(new WebChromeClient());
        this.setWebViewClient(new WrapWebClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(true);// 设置支持缩放
        getSettings().setSupportZoom(true);// 设置此属性，可任意比例缩放
        getSettings().setUseWideViewPort(true);// 将图片调整到适合webview的大小
        // Together with the next setting, this sends window.open and new-window links to
        // onCreateWindow instead of loading them in place.
        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setLightTouchEnabled(true);
        getSettings().setDomStorageEnabled(true); // 开启DOM storage
        getSettings().setAllowFileAccess(true); // 允许访问本地文件
        getSettings().setLoadWithOverviewMode(true);

    }

    public class WrapWebClient extends WebViewClient {

        public WrapWebClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears any network-image blocking, so images on the finished page load.
            getSettings().setBlockNetworkImage(false);
            super.onPageFinished(view, url);
            if (url.contains("notice/detail")) {
                url.split("noticeID=");
            }

        }

        /**
         * Returning false lets this WebView load http and https URLs itself. Every other scheme
         * goes to the system and returns true, so the WebView never tries to load it, even when no
         * app takes it. For example, "sms:12345" opens a messaging app with that URI as its data.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            if (!(url.startsWith("http:") || url.startsWith("https:"))) {
                if (url.startsWith("sms")) {
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    // The SMS MIME type steers the intent to a messaging app, and NEW_TASK allows
                    // starting it from the view's context.
                    sendIntent.setDataAndType(Uri.parse(url), "vnd.android-dir/mms-sms");
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        view.getContext().startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        SDKLogger.i(TAG, e.getMessage());
                    }
                    return true;
                } else if (url.startsWith("https://web-pay.line.me")) {//line
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    return true;
                } else if (url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Adding BROWSABLE and clearing the component and selector means only
                        // activities that accept browser links can receive it, not any component
                        // named inside the URI.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        getContext().startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        SDKLogger.i(TAG, e.getMessage());
                    }
                    return true;
                } else {
                    // Any other scheme, such as mailto or tel, goes to whichever app handles it; a
                    // missing handler is only logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        SDKLogger.i(TAG, e.getMessage());
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * Deferring to the base class leaves SSL errors to the default handling, which cancels the
         * load.
         */
        @Override
        public void onReceivedSslError(WebView webview, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(webview, handler, error);
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {

        /**
         * Holds only the most recent popup; a second popup replaces this reference, so
         * onCloseWindow can reach only the latest one.
         */
        public WebView newWebView = null;


        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onCreateWindow(final WebView webView, final boolean isDialog,
                                      final boolean isUserGesture, final android.os.Message resultMsg) {
            // The popup is itself an MFWebView, so it gets the same settings, link routing and
            // file handling as its parent.
            newWebView = new MFWebView(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            webView.addView(newWebView, params);
            // The new view must be set on the transport and the message sent, or the page's
            // window.open gets no window; returning true tells WebView that a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onCloseWindow(WebView window) {
            // Hides the latest popup and detaches it from the view passed in; nothing happens
            // before any popup exists.
            if (newWebView != null) {
                newWebView.setVisibility(View.GONE);
                window.removeView(newWebView);
            }
        }

        /**
         * Older file-input hook: stores the single-URI callback and opens the system picker for
         * images only, started for result under FCR.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            mUM = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FCR);

        }

        /**
         * Behaves like the one-argument form; acceptType is not read, so the picker always offers
         * images.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUM = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FCR);

        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The capture hint is ignored as well, so no camera option is offered here.
            mUM = uploadMsg;
            final Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FCR);
        }

        @Override
        public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A callback still waiting is answered with null first, because WebView will not start
            // another file input until each callback has been answered.
            if (mUMA != null) {
                mUMA.onReceiveValue(null);
            }
            mUMA = filePathCallback;
            requestMediaPermission();
            // Returning true tells WebView the app will answer filePathCallback later, through
            // mUMA.
            return true;
        }


    }

    private void requestMediaPermission() {
        String[] permission;

        // Below API 33 the storage permissions cover reading photos; from API 33 on,
        // READ_MEDIA_IMAGES is asked for instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permission = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            permission = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
            };
        }

        // The two string arguments are resource names for the explanation shown with the
        // permission dialog.
        MF.requestPermissionsWithDialog(activity, new MF.OnPermissionListener() {

            @Override
            public void onPermissionGranted() {
                // The chosen media come back through the activity's result under FCR, not through
                // this method.
                Intent intent = new Intent(activity, PickMediaActivity.class);
                activity.startActivityForResult(intent, FCR);

            }

            @Override
            public void onPermissionDenied() {
                // The toast and the reply to the page run on the UI thread, whatever thread this
                // callback arrives on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, AndroidUtil.getStringResource(activity, "permission_denied_toast"), Toast.LENGTH_SHORT).show();
                        answerPageWithNothing();
                    }
                });
            }

            @Override
            public void onAlwaysDeniedAndCancel() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, AndroidUtil.getStringResource(activity, "permission_denied_toast"), Toast.LENGTH_SHORT).show();
                        answerPageWithNothing();
                    }
                });
            }
        }, "mf_media_permission_explain", "mf_media_permission_explain", permission);
    }

    /** A denied file input answers the page with nothing, so it can ask again. */
    private static void answerPageWithNothing() {
        // Setting mUMA to null after answering keeps a later denial or chooser from answering the
        // same callback twice.
        if (mUMA != null) {
            mUMA.onReceiveValue(null);
            mUMA = null;
        }
    }

    /**
     * Returns true when list holds every element of takenPhotoUri, compared with equals. Extra
     * elements in list are allowed, so [a, b] against [a] gives true, and an empty takenPhotoUri
     * always gives true.
     */
    private boolean equalList(List<Object> list, List<Object> takenPhotoUri) {
        if (list.containsAll(takenPhotoUri)) {
            return true;
        } else return false;
    }

    /**
     * Builds one chooser whose main choice picks a video from external storage. An image pick is
     * offered as an extra choice, and when isCap is true, so is a camera capture. The chooser is
     * started for result under FCR.
     */
    private void showChooser(boolean isCap) {
        ArrayList<Intent> arrayList = new ArrayList<>();
        Intent takePictureIntent = null;
        if (isCap) {

            takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is prepared only when some app can handle image capture.
            if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCM);
                } catch (IOException ex) {
                    SDKLogger.e("Image file creation failed", ex.getMessage());


                }
                if (photoFile != null) {
                    // mCM records where the camera will write, so the photo's location is known
                    // after capture; EXTRA_OUTPUT tells the camera app to save into that file.
                    mCM = Uri.fromFile(photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    // 无法创建图片文件时不提供拍照选项
                    takePictureIntent = null;
                }
            }


        }

        Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        if (takePictureIntent != null)
            arrayList.add(takePictureIntent);

        arrayList.add(imageIntent);

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, videoIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Chooser");
        // EXTRA_INITIAL_INTENTS lists the camera and the image pick ahead of the apps that answer
        // the video intent.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayList.toArray(new Intent[arrayList.size()]));

        activity.startActivityForResult(chooserIntent, FCR);

    }

    /**
     * Creates an empty .jpg in the app's external Pictures folder. Its name is "img_" plus the
     * date and time to the second, plus a random suffix that createTempFile adds, so two photos
     * taken in the same second still get distinct names.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // If getExternalFilesDir returns null, createTempFile falls back to the system temporary
        // directory.
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }


}

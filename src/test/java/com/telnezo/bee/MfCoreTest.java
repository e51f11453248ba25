/*
 * Robolectric tests for the MF layer beneath the game's Unity calls. Each test gets a new Device
 * in fresh() and calls start() itself when it needs one, so a test can change the server first, as
 * the notice test does. Tests then drive the app with Device.command and check
 * UnityPlayer.messages, log tags, MFContext fields, ECache and started intents. The
 * AppsFlyerEvents shadow keeps the values passed to AppsFlyer's event call, which the purchase
 * test reads.
 */
package com.telnezo.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.appsflyer.AFInAppEventParameterName;
import com.alibaba.fastjson.JSONObject;
import com.cydetix.main.DefaultActivity;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.CountryInfo;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.host.SdkServer;
import com.dropbox.mfsdk.mfevent.FBAppsflyer;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.request.AutoSelectHost;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.response.IResponse;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.MFDialog;
import com.sun.net.httpserver.HttpServer;
import com.telnezo.bee.google.PlatformProxy;
import com.unity3d.player.Device;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** MF core: sign-in at start, the SDK calls Unity makes, analytics, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class MfCoreTest {
    private Application app;
    private Device device;

    @Before
    public void fresh() throws Exception {
        // start() is left to each test; the signed-data and purchase tests run without it.
        app = RuntimeEnvironment.getApplication();
        device = new Device();
        device.quietMillis = 300;
    }

    private boolean got(String text) {
        return UnityPlayer.messages.stream().anyMatch(m -> m.contains(text));
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Unity's message without the settling, so the intent it starts can be read. */
    private Intent started(String name, String json) {
        // Idles only the main looper once instead of settling, then returns the next activity
        // intent the application recorded, or null if none was started.
        DefaultActivity.getInstance().OnUnityMessage(name, json);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static int closedPort() throws Exception {
        // Binds port 0 to get a free loopback port and closes the socket when the try ends, so
        // nothing is left listening on the returned port.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    @Test
    public void signInRecordsTheUserAtStartAndAfterASwitch() throws Exception {
        device.start();
        JSONObject guest = JSON.parseObject(PlatformProxy.LoginMessage);   // OnSDKInit's user
        // The guest's uuid from the start answer is kept in MFContext, and its token in ECache.
        assertEquals(guest.getString("uuid"), MFContext.UID);
        assertEquals("Visitor", MFContext.userType);
        assertEquals(guest.getString("token"), ECache.get(app).getAsString("token"));

        device.command("ToSwitchAccount {}");
        // The email and password fields are filled before the login button is clicked.
        device.command(":text email mf.core@example.com");
        device.command(":text password secret1");
        device.command(":click mf_login");
        assertTrue(got("OnSwitchAccount@@{\"code\":1"));
        JSONObject user = JSON.parseObject(PlatformProxy.LoginMessage);
        assertEquals("mf.core@example.com", MFContext.username);
        assertEquals("MBean", MFContext.userType);
        assertEquals(user.getString("uuid"), MFContext.UID);
        assertEquals(user.getString("token"), ECache.get(app).getAsString("token"));
        // A new sign-in replaces the cached token.
        assertFalse(user.getString("token").equals(guest.getString("token")));
    }

    @Test
    public void noticeShowsAndItsButtonOpensTheLinkThenSignsIn() throws Exception {
        // The server may not exist yet if this test runs first.
        if (Device.server == null) Device.server = new SdkServer(18080).start();
        Device.server.setNotice("Version 2 is out", "https://example.com/update", "off");
        try {
            device.start();
        } finally {
            Device.server.setNotice("", "", "off");
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof MFDialog);
        assertEquals("Version 2 is out", ((TextView) device.find("modle_notice")).getText().toString());
        // Sign-in waits while the notice is showing, so OnSDKInit has not been sent yet.
        assertFalse(got("OnSDKInit"));

        // The notice's button opens the link with ACTION_VIEW; only after that does sign-in finish
        // and the dialog close.
        device.find("notice_suer").performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/update", view.getDataString());
        device.settle();
        assertTrue(got("OnSDKInit@@{\"code\":1"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadGameDataSetsServerAndRoleAndAllowsTheTutorialEvent() throws Exception {
        device.start();
        device.command("ToLogin {}");
        device.command("ToTutorialCompletionEvent {}");
        // Before ToUploadGameData the tutorial event is not logged; after it sets the server and
        // role, it is.
        assertFalse(logged("AppEventsLogger", "fb_mobile_tutorial_completion"));
        device.command("ToUploadGameData {\"sId\":\"7\",\"sName\":\"S7\",\"role\":\"Knight\",\"isNewRole\":true}");
        assertEquals("S7", MFContext.SNAME);
        assertEquals("Knight", MFContext.ROLE);
        device.command("ToTutorialCompletionEvent {}");
        assertTrue(logged("AppEventsLogger", "fb_mobile_tutorial_completion"));
    }

    @Test
    public void eventsReachFacebookAndFirebase() throws Exception {
        device.start();
        // the sign-in's own events: a first entry registers, every entry logs in
        assertTrue(logged("AppEventsLogger", "event fb_mobile_complete_registration"));
        assertTrue(logged("AppEventsLogger", "event Login"));
        assertTrue(logged("FirebaseAnalytics", "event login"));
        device.command("ToCustomizeEvent {\"eventdata\":\"level_5\"}");
        // With source 3 and type 1, and then source 1 and type 2, the events expected below are
        // ad_start_admob_encourage and ad_complete_facebook_table_screen.
        device.command("AdvertisingEventStart {\"source\":3,\"type\":1}");
        device.command("AdvertisingEventEnd {\"source\":1,\"type\":2}");
        for (String e : new String[]{"level_5", "ad_start_admob_encourage", "ad_complete_facebook_table_screen"}) {
            assertTrue(e, logged("AppEventsLogger", "event " + e));
            assertTrue(e, logged("FirebaseAnalytics", "event " + e));
        }
    }

    @Test
    public void localCountryAndSdkVersion() throws Exception {
        device.start();
        device.command("GetLocalCountry {}");
        assertTrue(got("Back_GetLocalCountry@@{\"code\":1,\"countryCode\":\"US\",\"countryName\":\"United States\""));
        RemoteRequestUrl.setHOST("http://127.0.0.1:" + closedPort());
        device.command("GetLocalCountry {}");
        // A refused connection makes GetLocalCountry answer with code 0.
        assertTrue(got("Back_GetLocalCountry@@{\"code\":0"));
        device.command("GetSDKVersionName {}");
        assertTrue(got("Back_GetSDKVersionName@@{\"version\":\"4.4.4G\""));
    }

    @Test
    public void permissionsAnswerGrantedDeniedAndAlwaysDenied() throws Exception {
        device.start();
        for (String[] q : new String[][]{{"CAMERA", "yes"}, {"RECORD_AUDIO", "no"}, {"ACCESS_FINE_LOCATION", "never"}}) {
            device.command("ToPermissions {\"list\":[\"android.permission." + q[0] + "\"]}");
            device.command(":permit " + q[1]);
        }
        // yes, no and never answer with codes 1, 0 and 2, in request order.
        assertEquals(Arrays.asList("1", "0", "2"), UnityPlayer.messages.stream().filter(m -> m.contains("OnRequestedPermissions@@"))
                .map(m -> JSON.parseObject(m.split("@@")[1]).getString("code")).collect(Collectors.toList()));

        // with a dialog: the named explanation first, the request after its button
        boolean[] granted = {false};
        MF.requestPermissionsWithDialog(device.top(), new MF.OnPermissionListener() {
            public void onPermissionGranted() { granted[0] = true; }
            public void onPermissionDenied() { }
            public void onAlwaysDeniedAndCancel() { }
        }, "mf_media_permission_explain", "mf_media_permission_explain", "android.permission.READ_MEDIA_IMAGES");
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        // The explanation text is looked up by resource name, and no grant happens until its
        // positive button is clicked.
        assertEquals(app.getString(R.string.mf_media_permission_explain), shadowOf(explain).getMessage().toString());
        assertFalse(granted[0]);
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.settle();
        device.command(":permit yes");
        assertTrue(granted[0]);
    }

    @Test
    public void sharingToAppsAndThroughTheChooser() throws Exception {
        device.start();
        device.command("ShareTextToPlatform {\"type\":0,\"title\":\"T\",\"content\":\"hi\"}");
        // A direct share answers at once with code 0 and names the platform.
        assertTrue(got("OnShare@@{\"code\":0,\"platform\":\"Line\",\"message\":\"hi\""));
        File png = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4x4 PNG file gives the image share something to read.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        device.command("ShareImageToPlatform {\"type\":2,\"uri\":\"" + png + "\"}");
        assertTrue(got("OnShare@@{\"code\":0,\"platform\":\"Facebook\""));
        // the system chooser: the pick comes back through the IntentSender MF gave it
        Intent chooser = started("ShareTextToPlatform", "{\"type\":4,\"title\":\"T\",\"content\":\"yo\"}");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        device.pick(chooser, new ComponentName("mail", "mail.Send"));
        device.settle();
        // After the chooser pick the answer has code 1 and names the picked component as
        // package/class, with the slash escaped by the JSON writer.
        assertTrue(got("OnShare@@{\"code\":1,\"platform\":\"mail\\/mail.Send\",\"message\":\"yo\""));
    }

    @Test
    public void positiveVoteOpensTheStorePageAndFeedbackCustomerService() throws Exception {
        device.start();
        Intent store = started("OpenPositiveVote", "{\"title\":\"t\",\"content\":\"c\",\"buttonText\":\"b\"}");
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the app's package name as its id parameter.
        assertEquals(app.getPackageName(), store.getData().getQueryParameter("id"));

        // feedback opens MFActivity with extra R pointing at the server's customer page.
        MF.feedback(device.top());
        device.settle();
        assertTrue(device.top() instanceof MFActivity);
        assertTrue(device.top().getIntent().getStringExtra("R").startsWith(Device.server.url() + "/page/customer?"));
    }

    @Test
    public void autoSelectHostRetriesFiveTimesThenFailsAndReportsAFailedStatus() throws Exception {
        device.start();
        List<String> calls = new ArrayList<>();   // what MF's listener is told
        IMFListener real = MF.mfContext.imfListener;
        // A dynamic proxy records each call's name and arguments and then forwards it to the real
        // listener, so the app still reacts as usual.
        MF.mfContext.imfListener = (IMFListener) Proxy.newProxyInstance(IMFListener.class.getClassLoader(),
                new Class<?>[]{IMFListener.class}, (p, m, a) -> {
                    calls.add(m.getName() + Arrays.toString(a));
                    return m.invoke(real, a);
                });
        String closed = "http://127.0.0.1:" + closedPort();
        RemoteRequestUrl.setHOST(closed);
        ShadowLog.clear();
        AutoSelectHost.AutoSelect(device.top(), true);
        device.settle();
        // Six log lines under tag "-" name the closed host: the first try plus the five retries in
        // the test's name.
        assertEquals(6, ShadowLog.getLogsForTag("-").stream().filter(l -> l.msg.equals(closed)).count());
        // After every try fails, the listener gets exactly one onFailed.
        assertEquals(Arrays.asList("onFailed[1, 201, network exception!]"), calls);

        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This server answers HTTP 200 with a fail status, and the listener gets code 1003 with
        // the server's message in place of its messageCode.
        down.createContext("/", ex -> {
            byte[] b = "{\"status\":\"fail\",\"messageCode\":30001,\"message\":\"maintenance\"}".getBytes();
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        down.start();
        calls.clear();
        RemoteRequestUrl.setHOST("http://127.0.0.1:" + down.getAddress().getPort());
        AutoSelectHost.AutoSelect(device.top(), true);
        device.settle();
        down.stop(0);
        assertEquals(Arrays.asList("onFailed[1, 1003, maintenance]"), calls);
    }

    @Test
    public void signedDataIsCheckedAndTamperedDataFails() {
        List<String> seen = new ArrayList<>();
        // Only the typed callbacks are overridden; a JSON string passed to onSuccess goes through
        // IResponse's own checking, which then calls onSuccess with a CountryInfo or calls
        // onFailed.
        IResponse<CountryInfo> check = new IResponse<CountryInfo>() {
            public void onSuccess(CountryInfo info) { seen.add(info.getCountryName()); }
            public void onFailed(int code, String message) { seen.add(code + " " + message); }
        };
        JSONObject data = new JSONObject().fluentPut("country_code", "JP").fluentPut("country_name", "Japan");
        // The signature is made before the signature key is added.
        data.put("signature", Crypto.MakeSignature2(new JSONObject(data)));
        check.onSuccess(data.toJSONString());
        // Changing a value after signing, or removing the signature, both fail with -11.
        check.onSuccess(data.fluentPut("country_name", "Jaapan").toJSONString());
        check.onSuccess(data.fluentRemove("signature").toJSONString());
        assertEquals(Arrays.asList("Japan", "-11 signature error", "-11 signature error"), seen);
    }

    /** What AppsFlyer is handed: its SDK has no dev key here and sends nothing. */
    @Implements(className = "com.appsflyer.internal.AFa1eSDK")
    public static class AppsFlyerEvents {
        /**
         * Static and never cleared, so it collects every event from the tests that use this
         * shadow.
         */
        static final List<Map<String, Object>> logged = new ArrayList<>();

        @Implementation
        protected void logEvent(Context context, String name, Map<String, Object> values) {
            logged.add(values);
        }
    }

    @Test
    @Config(shadows = AppsFlyerEvents.class)
    public void purchaseEventOncePerProductAndLtvAfterTheThreshold() {
        FBAppsflyer events = FBAppsflyer.getInstance();
        UpdateInfo.LTV_THRESHOLD = "20";   // the entry's dr_limit
        events.payEvent(app, "gem6", 15.0);
        // A second payment for the same product logs no purchase again, neither under
        // AppEventsLogger nor to AppsFlyer.
        events.payEvent(app, "gem6", 15.0);
        assertEquals(1, ShadowLog.getLogsForTag("AppEventsLogger").stream().filter(l -> l.msg.contains("purchase 15.0")).count());
        assertEquals(1, AppsFlyerEvents.logged.size());
        assertEquals("gem6", AppsFlyerEvents.logged.get(0).get(AFInAppEventParameterName.CONTENT_ID));
        // Below the threshold no purchase_sev event is logged.
        assertFalse(logged("FirebaseAnalytics", "purchase_sev"));
        events.payEvent(app, "gem12", 10.0);   // 15 + 10 crosses 20: the whole value
        events.payEvent(app, "gem5", 5.0);     // past it: only this payment
        // The regex pulls the number after value= out of each purchase_sev log line.
        assertEquals(Arrays.asList("25.0", "5.0"), ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(l -> l.msg.contains("purchase_sev")).map(l -> l.msg.replaceAll(".*value=([0-9.]+).*", "$1")).collect(Collectors.toList()));
    }
}

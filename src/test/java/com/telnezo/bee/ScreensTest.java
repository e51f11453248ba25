/*
 * Exercises the SDK's own screens on a simulated Device. Tests send commands as the game would,
 * tap views by id with ":click" and type with ":text". They then read the device's state: which
 * MFActivity page is on top and its loaded URL, toasts, dialogs, and the replies sent to Unity.
 * Expected URLs are built from the fake server's base address and the cached token, so both are
 * read at run time. Some tests overwrite static link fields to reach other branches. The helpers
 * page, shown, text and unity turn device state into strings for the assertions.
 */
package com.telnezo.bee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.floatview.FloatManager;
import com.dropbox.mfsdk.floatwindow.FloatViewService;
import com.dropbox.mfsdk.host.SdkServer;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.view.AgreementDialog;
import com.dropbox.mfsdk.view.EvaluationDialog;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.MFWebView;
import com.dropbox.mfsdk.view.PickMediaActivity;
import com.unity3d.player.Device;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The SDK's screens (pages, float button, login and reset, phone binding, file upload, dialogs). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Device device;
    private String host;

    @Before
    public void start() throws Exception {
        // Unlike PayTest nothing signs in here; tests that need a session send ToLogin themselves.
        device = new Device();
        device.quietMillis = 300;
        device.start();
        // Pages load from the fake server, so every expected URL starts with this address.
        host = Device.server.url();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        // Lets tests read private state: FloatManager's service and SdkServer's sent codes.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The json of Unity's last message of this name, or null. */
    private static String unity(String name) {
        String at = "SDKBack.OnSDKCallBack " + name + "@@";
        // reduce keeps the last match, so repeated replies yield the newest; the text after "@@"
        // is the JSON.
        return UnityPlayer.messages.stream().filter(m -> m.startsWith(at)).reduce((x, y) -> y).map(m -> m.substring(at.length())).orElse(null);
    }

    /** "view code + loaded url" of the MFActivity page on top, or "none". */
    private String page() {
        Activity top = device.top();
        if (!(top instanceof MFActivity)) return "none";
        // The view code from the "V" extra (0 if absent), a space, then the URL, e.g. "102 " plus
        // host plus "/setting?a=1".
        return top.getIntent().getIntExtra("V", 0) + " " + shadowOf(device.web()).getLastLoadedUrl();
    }

    private boolean shown(String id) {
        // A failed lookup counts as not shown whether find returns null or throws
        // IllegalArgumentException.
        try {
            return device.find(id) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String token() {
        // The session token cached by the SDK; expected user and customer URLs embed it.
        return ECache.get(RuntimeEnvironment.getApplication()).getAsString("token");
    }

    @Test
    public void openWebViewShowsTheUrlAndClosesOnX() throws Exception {
        device.command("OpenWebView {\"url\":\"" + host + "/setting?a=1\"}");
        assertEquals("102 " + host + "/setting?a=1", page());
        device.command(":click mf_close");
        // Tapping the close button finishes the page, leaving no MFActivity on top.
        assertEquals("none", page());
    }

    @Test
    public void appPage1OpensCustomerServiceInEitherForm() throws Exception {
        device.command("OpenAppPage {\"type\":1}");
        // In the token form, the page gets app_id, token and device_type 0.
        assertEquals("102 " + host + "/page/customer?app_id=" + MFContext.appid + "&token=" + token() + "&device_type=0", page());
        device.command(":back");
        UpdateInfo.cs_ctrl = "1";   // a third-party chat: the player's profile instead of the token
        device.command("ToUploadGameData {\"sId\":\"1\",\"sName\":\"S1\",\"role\":\"hero\",\"isNewRole\":false}");
        device.command("OpenAppPage {\"type\":1}");
        // The profile form uses view code 1021 and carries the uploaded server name, role and uid.
        // The pattern leaves the other parameters free.
        assertTrue(page(), page().matches("1021 " + host + "/page/customer\\?app_id=.*&sname=S1&role=hero&uid=" + MFContext.UID + "&.*"));
    }

    @Test
    public void appPage2OpensUserCentreOnceSignedIn() throws Exception {
        device.command("OpenAppPage {\"type\":2}");
        // Not signed in yet, so the user centre does not open.
        assertEquals("none", page());
        device.command("ToLogin {}");
        device.command("OpenAppPage {\"type\":2}");
        assertEquals("102 " + host + "/page/user?token=" + token() + "&device_type=0&app_id=" + MFContext.appid, page());
    }

    @Test
    public void appPage3OpensGameHubAfterServerLoginOrReportsAMissingLink() throws Exception {
        device.command("ToLogin {}");
        device.command("OpenAppPage {\"type\":3}");
        // Signed in but with no game data, so the hub does not open.
        assertEquals("none", page());
        device.command("ToUploadGameData {\"sId\":\"1\",\"sName\":\"S1\",\"role\":\"hero\",\"isNewRole\":false}");
        device.command("OpenAppPage {\"type\":3}");
        assertEquals("103 " + host + "/page/hub", page());
        device.command(":click back");
        RemoteRequestUrl.gameHubUrl = "";
        device.command("OpenAppPage {\"type\":3}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the game's Alert waits 500 ms
        assertEquals("none", page());
        // An empty hub link opens nothing and reports code -1 in a toast.
        assertEquals("Open Game Hub Failed Code:-1 Message:game hub url is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appPages4And5HideAndShowTheFloatButton() throws Exception {
        assertFalse(shown("mf_float_view"));
        // Type 5 shows the float button and type 4 hides it.
        device.command("OpenAppPage {\"type\":5}");
        assertTrue(shown("mf_float_view"));
        device.command("OpenAppPage {\"type\":4}");
        assertFalse(shown("mf_float_view"));
    }

    @Test
    public void appPage6AndGroupPageOpenTheFanPage() throws Exception {
        for (String ask : new String[]{"OpenAppPage {\"type\":6}", "OpenGroupPage {\"type\":2}"}) {
            device.command(ask);
            // Both commands must load the same fan page; back closes it before the next one.
            assertEquals(ask, "102 " + host + "/page/fans", page());
            device.command(":back");
        }
    }

    @Test
    public void unsetLinksShowTheNotice() throws Exception {
        // Clears three links at once. Signing in first makes type 2 reach the link check instead
        // of stopping for the session.
        RemoteRequestUrl.Customer = RemoteRequestUrl.User_Center = RemoteRequestUrl.FB_Page = "";
        device.command("ToLogin {}");
        for (String ask : new String[]{"OpenAppPage {\"type\":1}", "OpenAppPage {\"type\":2}", "OpenAppPage {\"type\":6}", "OpenGroupPage {\"type\":1}"}) {
            // Reset so the toast read below is this command's, not a previous one's.
            ShadowToast.reset();
            device.command(ask);
            assertEquals("none", page());
            assertEquals(ask, string(R.string.warn_notice), ShadowToast.getTextOfLatestToast());
        }
    }

    private void menu(String entry) throws Exception {
        device.command("OpenAppPage {\"type\":5}");
        // The menu stays hidden until the float button is tapped.
        assertFalse(shown("ll_menu"));
        device.command(":click mf_float_view");
        assertTrue(shown("ll_menu"));
        device.command(":click " + entry);
    }

    @Test
    public void floatMenuEntriesOpenTheirScreens() throws Exception {
        menu("tv_account");
        assertTrue(page().startsWith("102 " + host + "/page/user?"));
        device.command(":back");
        menu("tv_fs");
        assertEquals("102 " + host + "/page/fans", page());
        device.command(":back");
        menu("tv_feedback");
        assertTrue(page().startsWith("102 " + host + "/page/customer?"));
        device.command(":back");
        // Change account opens the login screen, and bind account the phone form.
        menu("tv_change");
        assertTrue(shown("mf_login"));
        device.command(":back");
        menu("fl_bind_account");
        assertTrue(shown("mf_et_phone"));
    }

    @Test
    public void openCallsAfterTheFloatButtonIsDestroyedDoNothing() throws Exception {
        device.command("OpenAppPage {\"type\":5}");
        ((FloatViewService) field(FloatManager.class, "service").get(FloatManager.getInstance())).destroyFloat();
        device.settle();
        assertFalse(shown("mf_float_view"));
        FloatManager.getInstance().openFeedback();
        FloatManager.getInstance().openUserCenter();
        FloatManager.getInstance().openFs();
        device.settle();
        assertEquals("none", page());
    }

    @Test
    public void showRedTotalDrawsTheLogoDot() throws Exception {
        device.command("OpenAppPage {\"type\":5}");
        View logo = device.find("mf_float_view_icon_imageView");
        for (boolean on : new boolean[]{true, false}) {
            FloatManager.getInstance().showRedTotal(on);
            device.settle();
            // A fresh canvas per pass, so the dot drawn in the first pass cannot count in the
            // second.
            Canvas canvas = new Canvas();
            logo.draw(canvas);
            ShadowCanvas drawn = Shadow.extract(canvas);
            assertEquals(on, drawn.hasDrawnCircle());
            // When on, the logo's circle is painted red; when off, no circle is drawn.
            if (on) assertEquals(Color.RED, drawn.getDrawnCircle(0).paint.getColor());
        }
    }

    private void login(String email, String password) throws Exception {
        device.command(":text email " + email);
        device.command(":text password " + password);
        device.command(":click mf_login");
    }

    @Test
    public void switchAccountSignsInWithEmail() throws Exception {
        device.command("ToSwitchAccount {}");
        login("new1@mail.test", "secret1");
        // A successful switch reports code 1 and closes the login page; a later ToLogin returns
        // the new email.
        assertTrue(unity("OnSwitchAccount").contains("\"code\":1"));
        assertEquals("none", page());
        device.command("ToLogin {}");
        assertTrue(unity("Back_GetLoginData").contains("new1@mail.test"));
    }

    @Test
    public void logoutLeftWithoutSignInIsACancelledSwitch() throws Exception {
        device.command("ToLogout {}");
        assertTrue(shown("mf_login"));
        device.command(":click mf_back");
        // Leaving the login screen after logout without signing in reports code 2.
        assertTrue(unity("OnSwitchAccount").contains("\"code\":2"));
        assertEquals("none", page());
    }

    @Test
    public void forgotPasswordResetsAndReturnsToLogin() throws Exception {
        device.command("ToSwitchAccount {}");
        // Signs in first so the reset below is asked for an account the server knows.
        login("reset@mail.test", "secret1");
        device.command("ToSwitchAccount {}");
        device.command(":click mf_forget");
        device.command(":text email reset@mail.test");
        device.command(":click mf_next");
        // A successful reset shows a toast and returns to the login screen.
        assertEquals(string(R.string.mf_send_email_success), ShadowToast.getTextOfLatestToast());
        assertTrue(shown("mf_login"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bindAccountBindsThePhoneWithTheSentCodeOnly() throws Exception {
        device.command("BindAccount {}");
        device.command(":text mf_et_phone 912345678");
        device.command(":click mf_send_code");
        // The code the fake server generated for this session, read from its private map.
        String sent = ((Map<String, String>) field(SdkServer.class, "codes").get(Device.server)).get(token());
        // Prefixing x makes the code wrong: the reply is code 0, the error shows, and the form
        // stays.
        device.command(":text mf_et_verification x" + sent);
        device.command(":click tv_confirm");
        assertTrue(unity("Back_OnBindAccount").contains("\"code\":0"));
        assertEquals("Wrong verification code", text("mf_error"));
        device.command(":text mf_et_verification " + sent);
        device.command(":click tv_confirm");
        assertTrue(unity("Back_OnBindAccount").contains("\"code\":1"));
        // With the right code the reply is code 1 and the phone form closes.
        assertFalse(shown("mf_et_phone"));
    }

    @Test
    public void pageFileUploadHandsThePickedUriOrNothingToThePage() throws Exception {
        // One picture on the device: a one-byte file registered in MediaStore, whose content Uri
        // is stored.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");   // the phone's one picture
        Files.write(picture.toPath(), new byte[]{1});
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture.getPath());
        Uri stored = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        device.command("OpenWebView {\"url\":\"" + host + "/page/customer\"}");
        WebView web = device.web();
        List<Uri[]> got = new ArrayList<>();
        ValueCallback<Uri[]> page = got::add;
        // Asks the page's chrome client for a file chooser, with got::add standing in for the
        // page's callback.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        device.settle();
        device.command(":click android:id/button1");   // the explanation, then the system's question
        device.command(":permit yes");
        assertTrue(device.top() instanceof PickMediaActivity);
        device.command(":click mf_item_media_click");
        device.command(":click btn_confirm");
        // Picking the item and confirming hands the picture's Uri to the page as the first
        // element.
        assertEquals(stored, got.get(0)[0]);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        device.settle();
        // Leaving the second chooser with back hands the page null.
        device.command(":click back");
        assertEquals(2, got.size());
        assertNull(got.get(1));
        // The callback is dropped after it is answered, so none is left waiting.
        assertNull(MFWebView.mUMA);
    }

    @Test
    public void dialogsOpenWithTheirLayouts() throws Exception {
        Activity game = device.top();
        new EvaluationDialog.Builder(game).build().show();
        device.settle();
        assertTrue(shown("rating_bar"));
        new AgreementDialog(game, AgreementType.policy).show();
        device.settle();
        // The agreement dialog loads the policy page with the app id from the fake server.
        assertTrue(shadowOf((WebView) device.find("web_content")).getLastLoadedUrl().startsWith(host + "/rest/v3/agreement/policy?app_id="));
        device.command("ToSwitchAccount {}");
        MFActivity login = (MFActivity) device.top();
        login.showProgress();
        // The progress dialog's content view holds a ProgressBar as its first child.
        assertTrue(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
        login.dismissProgress();
        // Dismissing hides the latest dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginAndResetShowTheServersMessageAndBackGoesFromResetToLogin() throws Exception {
        device.command("ToSwitchAccount {}");
        login("short@mail.test", "123");
        // A refused login shows the server's message in mf_error and keeps the screen.
        assertEquals("Wrong email or password", text("mf_error"));
        device.command(":click mf_forget");
        device.command(":text email nobody@mail.test");
        device.command(":click mf_next");
        assertEquals("No account for nobody@mail.test", text("mf_error"));
        device.command(":back");
        assertTrue(shown("mf_login"));
        // Going back from reset returns to login, and no switch result is sent because none
        // finished.
        assertNull(unity("OnSwitchAccount"));
    }
}

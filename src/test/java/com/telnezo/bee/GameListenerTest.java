/*
 * Robolectric tests that drive the game side of the SDK wrapper through the running
 * DefaultActivity and read back what reached Unity and the local SdkServer. Each test gets a new
 * Device from start(), sends Unity-style calls through send() or Device.command, and checks three
 * channels: UnityPlayer.messages parsed by all, back, v and ints; server requests filtered by
 * posts and records; and usdk log lines through logged. The message list, the server's request
 * list, PlatformSDKProxy.isInit and the default uncaught-exception handler outlive a test, so
 * start() clears the messages and logs, and done() resets the handler and the init flag.
 */
package com.telnezo.bee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetix.main.DefaultActivity;
import com.cydetix.sdk.ActivityListener;
import com.cydetix.sdk.PlatformSDKProxy;
import com.cydetix.sdk.SDKWrapper;
import com.cydetix.utils.*;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.host.SdkServer;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.telnezo.bee.google.ClientLogRecorder;
import com.telnezo.bee.google.PlatformProxy;
import com.telnezo.bee.google.UnityEventProxy;
import com.unity3d.player.Device;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The game's listener (SDKListener), the wrapper's utilities and the Unity calls they carry. */
@RunWith(RobolectricTestRunner.class)
public class GameListenerTest {
    private Device d;
    private DefaultActivity a;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // quietMillis is set before start(); messages and logs are cleared after start(), so
        // launch answers never appear in a test's assertions.
        d = new Device();
        d.quietMillis = 300;
        d.start();
        a = DefaultActivity.getInstance();
        UnityPlayer.messages.clear();
        ShadowLog.clear();
    }

    @After
    public void done() {
        Thread.setDefaultUncaughtExceptionHandler(null);   // the recorder's handler ends the process
        // loginCodesDecideTheAnswer sets this flag to false, so it is restored here to keep a
        // later test from starting with it false.
        PlatformSDKProxy.isInit = true;
    }

    /** Every answer `name` Unity got, oldest first. */
    private static List<JSONObject> all(String name) throws Exception {
        // Matching uses the exact prefix "SDKBack.OnSDKCallBack <name>@@", so OnPay does not pick
        // up answers for a longer name. For example, "SDKBack.OnSDKCallBack OnPay@@{"code":1}"
        // parses to {"code":1}. The message list is copied before the loop, so messages added
        // while it runs do not disturb it.
        String p = "SDKBack.OnSDKCallBack " + name + "@@";
        List<JSONObject> out = new ArrayList<>();
        for (String m : new ArrayList<>(UnityPlayer.messages)) if (m.startsWith(p)) out.add(new JSONObject(m.substring(p.length())));
        return out;
    }

    private static JSONObject back(String name) throws Exception {
        // Returns the latest answer, or null when Unity got none; tests use the null to assert
        // that a call went unanswered.
        List<JSONObject> l = all(name);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    private static String v(String name, String key) throws Exception {
        // Throws if there is no Back_<name> answer, because back then returns null, and also if
        // the key is missing.
        return back("Back_" + name).get(key).toString();
    }

    private static String ints(String name, String key) throws Exception {
        // Concatenates one integer field over every answer, oldest first, so a whole sequence fits
        // in one string: answers with codes 1, 0 and 1 give "101".
        StringBuilder s = new StringBuilder();
        for (JSONObject o : all(name)) s.append(o.getInt(key));
        return s.toString();
    }

    /** Unity's calls "Name json", then one settle. */
    private void send(String... lines) throws Exception {
        for (String l : lines) {
            // Adding a space before splitting at the first space gives a bare name such as
            // "SetClientLogData" an empty argument instead of a one-element array; "ToLogin {}"
            // splits into "ToLogin" and "{}", and trim drops the added space.
            String[] w = (l + " ").split(" ", 2);
            a.OnUnityMessage(w[0], w[1].trim());
        }
        // Settles once, after every line has been delivered, rather than between lines.
        d.settle();
    }

    private static List<SdkServer.Req> posts(String path, int from) {
        // Copies the server's request list, then keeps only the requests from index from onward
        // whose path matches exactly. Passing the size read before an action limits the result to
        // what that action sent; a from larger than the list throws.
        List<SdkServer.Req> all = new ArrayList<>(Device.server.requests), out = new ArrayList<>();
        for (SdkServer.Req r : all.subList(from, all.size())) if (r.path().equals(path)) out.add(r);
        return out;
    }

    private static List<String> records(int from) throws Exception {
        // Flattens the JSON array in each /client/log request's "list" parameter into one list of
        // record strings, in request order.
        List<String> out = new ArrayList<>();
        for (SdkServer.Req r : posts("/client/log", from)) {
            JSONArray list = new JSONArray(r.params().get("list"));
            for (int i = 0; i < list.length(); i++) out.add(list.getString(i));
        }
        return out;
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("usdk").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void loginAfterSignInAnswersUnityAndLogsTheFinish() throws Exception {
        // The request count is read before logging in, so records(from) holds only the upload this
        // test causes.
        int from = Device.server.requests.size();
        send("ToLogin {}", "RealLogin {}");
        // Both calls answer Back_GetLoginData, each with code 1.
        assertEquals("11", ints("Back_GetLoginData", "code"));
        assertEquals("00", ints("Back_GetUserType", "user_type"));   // the server's guest is a Visitor
        JSONObject user = new JSONObject(back("Back_GetLoginData").getString("message"));
        assertEquals("google", user.getString("channel"));
        String uuid = user.getString("uuid");
        // Queued records are sent only on exit or once five are queued, so the exit command is
        // what uploads the sdk_login_finish record for this user's uuid.
        d.command("SetClientLogBeforeExit");
        assertTrue(records(from).stream().anyMatch(r -> r.matches("sdk_login_finish<blz>\\d+<blz>" + uuid)));
    }

    @Test
    public void loginCodesDecideTheAnswer() throws Exception {
        MF.mfContext.imfListener.onQuit(IMFListener.SWITCH, "left");   // login page left without signing in
        // After that quit, ToLogin answers OnLogout with code 1 and gives no login data.
        send("ToLogin {}");
        assertEquals(1, back("OnLogout").getInt("code"));
        assertNull(back("Back_GetLoginData"));
        // After SwitchToLogin, the next ToLogin answers Back_GetLoginData with code 1 again.
        send("SwitchToLogin {}", "ToLogin {}");
        assertEquals(1, back("Back_GetSwitchToLogin").getInt("code"));
        assertEquals(1, back("Back_GetLoginData").getInt("code"));
        // Cleared so that the empty check below covers only the calls made while isInit is false.
        UnityPlayer.messages.clear();
        PlatformSDKProxy.isInit = false;   // as before the entry answer
        send("ToLogin {}", "RealLogin {}");
        assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.isEmpty());
        // With init not finished, both calls are dropped without any answer to Unity, and the usdk
        // log says initialization is not complete.
        assertTrue(logged("SDK 初始化 未完成"));
    }

    @Test
    public void lifecycleReachesTheListener() throws Exception {
        // Each trim level reaches Unity as one Back_TrimMemoryResult; the expected "170" is their
        // three resultLevel values joined in call order.
        a.onTrimMemory(80);
        a.onTrimMemory(5);
        a.onTrimMemory(99);
        d.settle();
        assertEquals("170", ints("Back_TrimMemoryResult", "resultLevel"));
        PermissionKit.check(a, Manifest.permission.CAMERA);   // request code 1
        d.settle();
        d.command(":permit yes");
        // After ":permit yes", the OnRequestedPermissions answer lists the granted permission as a
        // JSON array.
        assertEquals("[android.permission.CAMERA]", back("OnRequestedPermissions").getString("message"));
        PermissionKit.check(a, Manifest.permission.RECORD_AUDIO);
        d.settle();
        d.command(":permit no");
        // The denial adds a second answer with code 0, after the first grant's 1.
        assertEquals("10", ints("OnRequestedPermissions", "code"));
        PermissionKit.check(a, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);   // both asked at once
        d.settle();
        d.command(":permit yes");
        // Both permissions asked together are granted together, and that adds a single third
        // answer, not one per permission.
        assertEquals("101", ints("OnRequestedPermissions", "code"));
        assertTrue(PermissionKit.isOpen(a, Manifest.permission.RECORD_AUDIO) && PermissionKit.isOpen(a, Manifest.permission.READ_CONTACTS));
    }

    @Test
    public void clientLogsReachTheServer() throws Exception {
        d.command("SetClientLogBeforeExit");   // what earlier tests left queued
        // The baseline is taken after the flush, so only this test's uploads are counted.
        int from = Device.server.requests.size();
        // The bare SetClientLogData carries no argument and adds no record, so the three records
        // are e1, RecordOnGameLaunch's open_game record, and e2 from the direct proxy call.
        send("SetClientLogData {\"event\":\"e1\",\"user_uid\":\"u1\"}", "SetClientLogData", "RecordOnGameLaunch");
        SDKWrapper.GetInstance().getListener().getUnityProxy().SetClientLogData("e2", "u2");
        assertTrue(posts("/client/log", from).isEmpty());   // kept until 5 or exit
        d.command("SetClientLogBeforeExit");
        Map<String, String> p = posts("/client/log", from).get(0).params();
        assertEquals("1001", p.get("app"));
        assertEquals(DeviceIdUtils.getDeviceId(app), p.get("device"));
        // sign is GetMd5 over app, time and device joined with <blz>: app 1001, time T and device
        // D are signed as GetMd5("1001<blz>T<blz>D").
        assertEquals(ToolKits.GetMd5("1001<blz>" + p.get("time") + "<blz>" + p.get("device")), p.get("sign"));
        List<String> list = records(from);
        assertEquals(list.toString(), 3, list.size());
        // Each record has the form event<blz>number<blz>uid, in the order the records were queued.
        assertTrue(list.get(0).matches("e1<blz>\\d+<blz>u1") && list.get(2).matches("e2<blz>\\d+<blz>u2"));
        assertTrue(list.get(1).startsWith("open_game<blz>") && list.get(1).endsWith("<blz>" + Build.MODEL));
        // A new baseline, so the count covers only the five records below.
        from = Device.server.requests.size();
        for (int i = 0; i < 5; i++) send("SetClientLogData {\"event\":\"n" + i + "\",\"user_uid\":\"\"}");
        assertEquals(5, records(from).size());   // the fifth sends them
        send("NotifyCrash");
        assertEquals(4, back("NotifyOnGameCrash").getInt("error"));
    }

    @Test
    public void crashIsReportedToTheServer() throws Exception {
        // The recorder was installed as the default handler during start; done() removes it again
        // after each test.
        assertSame(ClientLogRecorder.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        int from = Device.server.requests.size();
        // What uncaughtException does before it kills the process.
        ReflectionUtils.invokeMethod(ClientLogRecorder.getInstance(), "handleException",
                new Class<?>[]{Throwable.class}, new IllegalStateException("hive broke"));
        d.settle();
        // The crash queues an unexpected_exit record that has only a numeric field, and it tells
        // Unity through NotifyOnGameCrash.
        assertTrue(records(from).stream().anyMatch(r -> r.matches("unexpected_exit<blz>\\d+")));
        assertNotNull(back("NotifyOnGameCrash"));
        // The argument is not JSON: it is appended to the crash log after a newline and <blz>, as
        // the endsWith check below requires.
        send("SetClientExceptionData scene=garden");
        // The log parameter is Base64 without line wraps over UTF-8 text, and decoding it gives
        // the stack trace.
        String log = new String(Base64.decode(posts("/client/crash", from).get(0).params().get("log"), Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("IllegalStateException: hive broke") && log.endsWith("\n<blz>scene=garden"));
    }

    @Test
    public void systemQueriesAnswerUnity() throws Exception {
        // A sticky battery broadcast with level 42 is the value GetBatteryCapacity must report
        // below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        String[] names = ("GetSystemInfo GetDeviceId GetSDKInt GetBatteryCapacity GetSystemLanguage GetActivityPixels GetSystemPixels"
                + " GetNotouchHeight GetVersion GetSDKState GetOptions GetAppIDKey GetCustomData GetAppEndPoint GetAppSettingUrl").split(" ");
        send(names);
        // Every query is sent with an empty argument, and each must still answer with error 1.
        for (String n : names) assertEquals(n, 1, back("Back_" + n).getInt("error"));
        String id = DeviceIdUtils.getDeviceId(app);
        List<SdkServer.Req> entries = posts("/rest/v3/entry", 0);
        assertEquals(id, entries.get(entries.size() - 1).params().get("dv_id"));   // one id for the SDK and the game
        // Expected and actual values are each joined with |, so a single failure shows every field
        // side by side. The device id is expected for both GetDeviceId and systemIMEI, and 380
        // also returns as the sandbox version in ioKitFilesAndSandboxVersion.
        assertEquals(String.join("|", id, id, "35", Build.BRAND + " " + Build.MODEL, "Android", "35", "42", "en", "320", "470", "0",
                        "1.1.5", "380", "true", "false", "1001", "telnezo-bee", "http://127.0.0.1:18080", "http://127.0.0.1:18080/setting?app_id=telnezo-bee"),
                String.join("|", v("GetDeviceId", "value"), v("GetSystemInfo", "systemIMEI"), v("GetSystemInfo", "systemSDKVersionCode"),
                        v("GetSystemInfo", "systemModel"), v("GetSystemInfo", "systemOS"), v("GetSDKInt", "value"),
                        v("GetBatteryCapacity", "value"), v("GetSystemLanguage", "language"), v("GetActivityPixels", "width"),
                        v("GetSystemPixels", "height"), v("GetNotouchHeight", "value"), v("GetVersion", "versionName"),
                        v("GetVersion", "versionCode"), v("GetSDKState", "value"), "" + back("Back_GetOptions").has("url"),
                        new JSONObject(v("GetCustomData", "value")).getString("APP_ID"), v("GetAppEndPoint", "app_key"),
                        v("GetAppEndPoint", "end_Point"), v("GetAppSettingUrl", "url")));
        assertTrue(back("Back_GetAppIDKey").has("key") && back("Back_GetAppIDKey").has("id"));   // 320x470: Robolectric's screen
        ActivityManager.MemoryInfo ram = new ActivityManager.MemoryInfo();
        ram.totalMem = 3_660_000_000L;   // "3,66 GB" in German
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(ram);
        // Total memory is read under a German locale and then reset to en. storage is answered as
        // a whole number: 4 for 3.66 GB here, and 12 for the 12 GB below.
        send("SetProgramLanguage {\"locale\":\"de\"}", "GetSystemInfo {}", "SetProgramLanguage {\"locale\":\"en\"}");
        assertEquals("4", v("GetSystemInfo", "storage"));
        ram.totalMem = 12_000_000_000L;   // "12.00 GB"
        send("GetSystemInfo {}");
        assertEquals("12", v("GetSystemInfo", "storage"));
        File copy = new File(IOKit.getStoragePath(app) + "CustomData.json");   // a storage copy wins over the asset
        copy.getParentFile().mkdirs();
        Files.writeString(copy.toPath(), "{\"APP_KEY\":\"k2\",\"ENDPOINT\":\"http://127.0.0.1:18081\"}");
        send("GetAppSettingUrl {}");
        // The copy is deleted before the assertion, so a failed check cannot leave it behind to
        // change later tests' GetAppSettingUrl.
        copy.delete();
        assertEquals("http://127.0.0.1:18081/setting?app_id=k2", v("GetAppSettingUrl", "url"));
    }

    @Test
    public void clipboardBrightnessAndLanguageAreSet() throws Exception {
        send("SetSystemClipboardContent {\"label\":\"chat\",\"content\":\"buzz\"}", "GetSystemClipboardContent {}", "GetSystemClipboardContent {}");
        assertEquals("buzz", all("Back_GetSystemClipboardContent").get(0).getString("value"));
        assertEquals("", back("Back_GetSystemClipboardContent").getString("value"));   // taken once
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();   // nothing on it
        // Reading with nothing on the clipboard still answers, with an empty value, making a third
        // answer in all.
        send("GetSystemClipboardContent {}");
        assertEquals(3, all("Back_GetSystemClipboardContent").size());
        assertEquals("", back("Back_GetSystemClipboardContent").getString("value"));
        ContentResolver cr = app.getContentResolver();
        send("SetScreenManualMode {}");   // from automatic, as the device starts
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // 300 is above the system range and is stored as 255; the window value 51 becomes 51 / 255
        // = 0.2 as screenBrightness.
        send("SetScreenBrightness {\"value\":300}", "SetWindowBrightness {\"value\":51}");
        assertEquals(255, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        // The program language is switched to fr, read back, and reset to en so later tests keep
        // English.
        send("SetProgramLanguage {\"locale\":\"fr\"}", "GetSystemLanguage {}", "SetProgramLanguage {\"locale\":\"en\"}");
        assertEquals("fr", back("Back_GetSystemLanguage").getString("language"));
    }

    @Test
    public void inputDialogTellsUnity() throws Exception {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shared prefix of the ToggleKeyBoard call; each use appends the input text and closes the
        // JSON.
        String open = "ToggleKeyBoard {\"sendBtnTxt\":\"Send\",\"inputContent\":";
        d.command(open + "\"hi\"}");
        assertEquals("Send", ((TextView) d.find("sendTxt")).getText().toString());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        d.command("HideKeyBoard {}");
        assertFalse(shadowOf(imm).isSoftInputVisible());
        d.command("HideKeyBoard {}");   // already hidden: stays hidden
        assertFalse(shadowOf(imm).isSoftInputVisible());
        d.command(":click send_btn");
        // Sending non-empty text answers Back_SendClick with that text, then closes the dialog
        // with an empty Back_CloseInput.
        assertEquals("hi", back("Back_SendClick").getString("content"));
        assertEquals("", back("Back_CloseInput").getString("content"));
        // Cleared so the next checks see only the later dialogs' answers.
        UnityPlayer.messages.clear();
        d.command(open + "\"wow\"}");
        d.command(":click emoji_btn");
        assertEquals("wow", back("Back_EmojiClick").getString("content"));
        d.command(open + "\"\"}");
        d.command(":click send_btn");   // empty text: sent, and the dialog stays
        assertEquals("", back("Back_SendClick").getString("content"));
        assertNull(back("Back_CloseInput"));
        d.find("input_edit");
        // Closing from code gives the only Back_CloseInput since the clear, which shows that the
        // empty send left the dialog open.
        UnityEventProxy.closeInput();
        d.settle();
        assertEquals(1, all("Back_CloseInput").size());
    }

    @Test
    public void adAndExitDialog() throws Exception {
        send("ShowAdvertising {\"type\":2}");
        // Type 2 leaves no MFAds log line; type 1 below adds exactly one.
        assertTrue(ShadowLog.getLogsForTag("MFAds").isEmpty());
        send("ShowAdvertising {\"type\":1}");
        assertEquals(1, ShadowLog.getLogsForTag("MFAds").size());   // asked; the stand-in has no ad
        String ask = "\"title\":\"Quit?\",\"text1\":\"Yes\",\"text2\":\"No\",\"content\":\"Leave the hive?\"}";
        d.command("ToExitGame {" + ask);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());   // "direct" is required
        d.command("ToExitGame {\"direct\":false," + ask);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the hive?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "No"; "Yes" would end the process
        d.settle();
        assertFalse(dialog.isShowing() || a.isFinishing());
        // After "No" the game activity is still on top.
        assertSame(a, d.top());
    }

    @Test
    public void helpersUnityScriptsCall() throws Exception {
        assertEquals("{\"width\":320,\"height\":470}", PhoneKit.GetScreenHight(a));
        // sendCallBack wraps the type and arguments as {"type":..,"param":[..]} under
        // USDKCallBack.CallBack.
        JavaCallUnity.sendCallBack(3, "a", 1);
        assertTrue(UnityPlayer.messages.contains("USDKCallBack.CallBack {\"type\":3,\"param\":[\"a\",1]}"));
        Loading.getInstance().show(a);
        d.settle();
        assertTrue(((AnimationDrawable) ((ImageView) d.find("blz_img_loading")).getDrawable()).isRunning());
        Loading.getInstance().dismiss();
        // showLaunch uses its own launcher image, and a single dismiss hides it as well.
        Loading.getInstance().showLaunch(a);
        d.settle();
        ImageView launch = (ImageView) d.find("blz_img_launcher");
        assertTrue(((AnimationDrawable) launch.getDrawable()).isRunning());
        Loading.getInstance().dismiss();
        d.settle();
        assertFalse(launch.isShown());
        assertFalse(PermissionKit.isOpen(a, Manifest.permission.READ_CONTACTS));
        PermissionKit.applyForMultiplePermissions(a, new String[]{Manifest.permission.READ_CONTACTS});
        d.settle();
        d.command(":permit yes");
        assertTrue(PermissionKit.isOpen(a, Manifest.permission.READ_CONTACTS));
        assertNull(back("OnRequestedPermissions"));   // only request code 1 is answered to Unity
        assertFalse(NotouchKit.hasNotch(a));
        assertTrue(NotouchKit.getStatusBarHeight(a) > 0);
        Resources res = a.getResources();
        Activity bare = new Activity() {   // a device without the status bar dimension
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String defType, String defPackage) {
                        // getIdentifier returns 0 for a resource it cannot find, which makes the
                        // status bar height lookup fall back.
                        return 0;
                    }
                };
            }
        };
        // The cached height is reset to 0, so the next call works it out again for bare instead of
        // reusing the earlier result.
        ReflectionUtils.setFieldValue(new NotouchKit(), "statusBarHeight", 0);
        assertEquals(24, NotouchKit.getStatusBarHeight(bare));   // 24dp at density 1
        int splash = res.getIdentifier("splash", "layout", a.getPackageName());
        for (int i = 0; i < 2; i++) {   // shown, hidden, and shown again
            UnityBackGround.OnShowSplash(a, splash);
            d.settle();
            // The splash image sits two levels below the UnityPlayer view while shown.
            assertSame(a.unityPlayer(), d.find("blz_img_launcher").getParent().getParent());
            UnityBackGround.OnHideSplash(a);
            d.settle();
            // Hiding removes every child, so the second round starts from an empty player.
            assertEquals(0, a.unityPlayer().getChildCount());
        }
    }

    @Test
    public void ioKitFilesAndSandboxVersion() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The second write passes true and appends, completing the JSON object that the first
        // write began.
        IOKit.WriteStorageFile(a, "cfg", "a.json", "{\"k\":1");
        IOKit.WriteStorageFile(a, "cfg", "a.json", "}", true);
        assertEquals(1, IOKit.ReadStorageFileJson(a, "cfg", "a.json").getInt("k"));
        // A file written straight into the storage path is read the same way, including its
        // non-ASCII UTF-8 text.
        Files.writeString(new File(IOKit.getStoragePath(a) + "cfg/b.json").toPath(), "{\"name\":\"蜜蜂\"}");
        assertEquals("蜜蜂", IOKit.ReadStorageFileJson(a, "cfg", "b.json").getString("name"));
        assertNull(IOKit.ReadDataFile(a, "later.dat"));   // not written yet
        IOKit.WriteDataFile(a, "files", "later.dat", "hive");
        // The written file is found through getFileStreamPath, in the app's private files
        // directory.
        assertEquals("hive", Files.readString(a.getFileStreamPath("later.dat").toPath()));
        File kept = new File(IOKit.getStoragePath(a) + "blzsand/old.bin");
        kept.getParentFile().mkdirs();
        assertTrue(kept.createNewFile());
        assertEquals(-2, IOKit.readSandboxVer(a));
        IOKit.writeSandboxVer(a, -2);   // new package: sandbox emptied
        assertFalse(kept.exists());
        // After a write the stored version is 380, the versionCode GetVersion reports, so the next
        // write of 380 counts as the same version.
        assertEquals(380, IOKit.readSandboxVer(a));
        assertTrue(kept.createNewFile());
        IOKit.writeSandboxVer(a, 380);   // same version keeps it
        assertTrue(kept.exists());
        // Any other stored version empties the sandbox again.
        IOKit.writeSandboxVer(a, 379);
        assertFalse(kept.exists());
    }

    @Test
    public void toolKitsSettingAndFormats() throws Exception {
        // ok[0] records success for the real base URL and ok[1] records failure for a path that
        // returns 404, so both true means each callback got the result expected.
        boolean[] ok = new boolean[2];
        ToolKits.getInstance().Init("1001", Device.server.url() + "/", isOk -> ok[0] = isOk);
        d.settle();
        ToolKits.getInstance().Init("1001", Device.server.url() + "/none/", isOk -> ok[1] = !isOk);   // 404
        d.settle();
        assertTrue(ok[0] && ok[1]);
        // Init derives the upload host from the base URL plus api/upfile.
        assertEquals(Device.server.url() + "/api/upfile", ToolKits.getInstance().uploadFileHost);
        assertEquals(false, ReflectionUtils.getFieldValue(ToolKits.getInstance(), "showMessage"));
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a phone, a page decodes to no picture
        Throwable[] crash = new Throwable[1];
        // Catches exceptions from any thread in this group, including a worker that DownloadImage
        // may start, which a try block in the caller could not see.
        ThreadGroup download = new ThreadGroup("download") {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crash[0] = e;
            }
        };
        Thread caller = new Thread(download, () -> ToolKits.DownloadImage(Device.server.url() + "/page/hub", a, new Handler(Looper.getMainLooper())));
        caller.start();
        caller.join();
        Thread[] worker = new Thread[1];
        // enumerate finds the worker if it is still alive, and waiting up to ten seconds lets it
        // finish before crash is checked.
        if (download.enumerate(worker) > 0) worker[0].join(10000);
        assertNull("a page, not a picture", crash[0]);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ToolKits.GetMd5("abc"));
        // MapToJson puts the name under Name and the map under Params.
        assertEquals("{\"Name\":\"F\",\"Params\":{\"a\":\"1\"}}", ToolKits.MapToJson("F", Map.of("a", "1")));
        ClassLoader cl = getClass().getClassLoader();
        // loadClass returns the class only when it is a subtype of ActivityListener, and null
        // otherwise, as String shows.
        assertNotNull(ReflectionUtils.loadClass(cl, "com.telnezo.bee.google.SDKListener", ActivityListener.class));
        assertNull(ReflectionUtils.loadClass(cl, "java.lang.String", ActivityListener.class));
    }

    @Test
    public void mfCallbacksMapOntoUnity() throws Exception {
        IMFListener mf = MF.mfContext.imfListener;
        // The current user's message is saved so the later SWITCH success can be checked to
        // restore it.
        String user = PlatformProxy.LoginMessage;
        mf.onFailed(IMFListener.INIT, 0, "down");
        mf.onQuit(IMFListener.SWITCH, "left");
        assertEquals(2, PlatformProxy.LoginCode);
        mf.onFailed(IMFListener.SWITCH, 1, "bad");
        mf.onSuccess(IMFListener.SWITCH, user);
        mf.onSuccess(IMFListener.PAY, "paid");
        mf.onFailed(IMFListener.PAY, 7, "no");
        mf.onSuccess(IMFListener.BIND, "bound");
        mf.onFailed(IMFListener.BIND, 0, "no");
        d.settle();
        // The later SWITCH success sets LoginCode back to 1 along with the saved message.
        assertEquals(1, PlatformProxy.LoginCode);
        assertEquals(user, PlatformProxy.LoginMessage);
        // Only the INIT failure answers OnSDKInit here, with code 0, because the start answer was
        // cleared in start().
        assertEquals("0", ints("OnSDKInit", "code"));
        // OnSwitchAccount codes in call order: 2 for the quit, 0 for the failure, 1 for the
        // success.
        assertEquals("201", ints("OnSwitchAccount", "code"));
        assertEquals("10", ints("OnPay", "code"));
        // messageCode is 0 for the success and 7 from the failure's code argument.
        assertEquals("07", ints("OnPay", "messageCode"));
        assertEquals("paid", all("OnPay").get(0).getString("message"));
        assertEquals("10", ints("Back_OnBindAccount", "code"));
    }

    @Test
    public void unityDispatchFindsMethodsByName() throws Exception {
        // An unknown name, an event the proxy does not override, and a non-JSON argument each
        // produce no Unity message; the first two are written to the log instead.
        send("NoSuchCall {}", "RegisteredEvent {}", "SetScreenBrightness not-json");
        assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.isEmpty());
        assertTrue(logged("没有找到对应方法 Method Name: NoSuchCall"));
        assertTrue(logged("RegisteredEvent please override void!"));   // thrown by the base proxy, caught, logged
    }
}

/*
 * The host's part for the console and the tests: a stand-in for the device around the app (not a
 * real device). Under Robolectric it starts the SDK server stand-in, points the app at it, starts
 * the app as Android would (APP, the launcher, DefaultActivity), starts and finishes the activities
 * the app asks for, answers permission requests, taps views and draws windows. It prints the toasts
 * the app shows and the pages its web views load, plays the page's script, the system's choosers and
 * memory calls and Unity's direct calls of Java helpers, and keeps the phone's media store (Media).
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydetix.main.DefaultActivity;
import com.dropbox.mfsdk.floatview.FloatManager;
import com.dropbox.mfsdk.floatwindow.FloatViewService;
import com.dropbox.mfsdk.google.BillingManagerNew;
import com.dropbox.mfsdk.host.SdkServer;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.telnezo.bee.google.PlatformProxy;
import com.telnezo.bee.google.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class Device {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    private Intent asked;   // the last intent asking the system for permissions
    private final Set<View> decors = new HashSet<>();   // every activity window, even closed ones
    private Application app;
    private Intent chooser;   // the last system chooser the app opened
    private int toasts;       // toasts printed so far
    private final Map<WebView, String> pages = new WeakHashMap<>();   // the last URL printed per web view
    /** The SDK server stand-in, one for the whole run (CustomData.json names its port). */
    public static SdkServer server;
    /** How long nothing new must happen before settle() returns. */
    public long quietMillis = 1000;

    /** Starts the app as Android would, against the server stand-in, and lets it sign in. */
    public Device start() throws Exception {
        if (server == null) server = new SdkServer(18080).start();
        // Robolectric keeps statics from an earlier start in this JVM; a new process has none.
        UnityPlayer.messages.clear();
        PlatformProxy.isLogin = PlatformProxy.isLoginSever = false;
        clear(FloatManager.getInstance(), FloatManager.class, "service");
        clear(null, BillingManagerNew.class, "mBillingManager");
        // APP.onCreate (setEnv) has run by now; AutoSelectHost starts from DefaultActivity later.
        app = RuntimeEnvironment.getApplication();
        RemoteRequestUrl.setHOST(server.url());
        if (System.getProperty("notice") != null) {   // -Dnotice="content|href|on or off"
            String[] n = System.getProperty("notice").split("\\|", -1);
            server.setNotice(n[0], n[1], n[2]);
        }
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // bindService to the app's own service: hand out FloatViewService's binder.
        Intent bind = new Intent(app, FloatViewService.class);
        FloatViewService service = Robolectric.buildService(FloatViewService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, FloatViewService.class), service.onBind(bind));

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        stack.add(Robolectric.buildActivity(SplashActivity.class, launch).setup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        return this;
    }

    private static void clear(Object owner, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, null);
    }

    /** One console line (see Console), then the main looper runs until things are quiet. */
    public void command(String line) throws Exception {
        try {
            run(line.trim());
        } finally {
            settle();
        }
    }

    private void run(String line) throws Exception {
        String[] w = line.split(" ", 3);
        if (line.isEmpty()) {
            return;
        } else if (!line.startsWith(":")) {
            DefaultActivity.getInstance().OnUnityMessage(w[0], line.substring(w[0].length()).trim());
        } else if (w[0].equals(":click")) {
            // A tap at the view's centre, dispatched to its window as a finger would.
            View v = find(w[1]);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else if (w[0].equals(":text")) {
            ((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
        } else if (w[0].equals(":back")) {
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d.getWindow().getDecorView() == windows.get(i)) {
                        d.onBackPressed();
                        return;
                    }
                }
            }
            top().onBackPressed();
        } else if (w[0].equals(":permit")) {
            permit(w.length > 1 ? w[1] : "");
        } else if (w[0].equals(":screen")) {
            screen(w[1]);
        } else if (w[0].equals(":js")) {
            script(w[1], w.length > 2 ? w[2] : "");
        } else if (w[0].equals(":link")) {
            // A tapped link goes to the web view's client; what the client leaves, the web view loads.
            WebView web = web();
            WebResourceRequest tap = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                    (p, m, a) -> switch (m.getName()) {
                        case "getUrl" -> Uri.parse(w[1]);
                        case "getMethod" -> "GET";
                        case "getRequestHeaders" -> new HashMap<String, String>();
                        default -> !m.getName().equals("isRedirect");   // a tap on the main frame, not a redirect
                    });
            if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, tap)) web.loadUrl(w[1]);
        } else if (w[0].equals(":file")) {
            WebView web = web();
            ValueCallback<Uri[]> page = uris -> System.out.println(uris == null ? "[host] page got nothing" : "[host] page got " + Arrays.toString(uris));
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        } else if (w[0].equals(":pick")) {
            if (chooser == null) {
                System.out.println("[host] no chooser to pick from");
                return;
            }
            pick(chooser, ComponentName.unflattenFromString(w[1]));
            chooser = null;
        } else if (w[0].equals(":trim")) {
            top().onTrimMemory(Integer.parseInt(w[1]));
        } else if (w[0].equals(":call")) {
            call(line.split(" +"));
        } else {
            System.out.println("[host] unknown command " + w[0]);
        }
    }

    /** The top activity's window, then the other shown windows (dialogs, float button) in order. */
    private List<View> windows() {
        stack.forEach(c -> decors.add(c.get().getWindow().getDecorView()));
        List<View> windows = new ArrayList<>();
        windows.add(top().getWindow().getDecorView());
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (!decors.contains(v) && v.getVisibility() == View.VISIBLE) windows.add(v);
        }
        return windows;
    }

    public View find(String name) {
        int id = name.contains(":") ? app.getResources().getIdentifier(name, null, null)
                : app.getResources().getIdentifier(name, "id", app.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        throw new IllegalArgumentException("no view " + name + " on screen");
    }

    /** The page's script calls the app: that method of the JavaScript interface the top page holds. */
    public void script(String method, String arg) throws Exception {
        Map<String, Object> held = ReflectionHelpers.getField(shadowOf(web()), "javascriptInterfaces");
        for (Object js : held.values()) {
            for (Method m : js.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() <= 1) {
                    m.setAccessible(true);
                    m.invoke(js, m.getParameterCount() == 0 ? new Object[0] : new Object[]{arg});
                    return;
                }
            }
        }
        System.out.println("[host] the page's script has no " + method);
    }

    /** The user picks a target in a system chooser: its IntentSender gets EXTRA_CHOSEN_COMPONENT. */
    public void pick(Intent chooser, ComponentName target) throws Exception {
        Bundle extras = chooser.getExtras();   // the sender's key differs between Android versions
        IntentSender picked = (IntentSender) extras.keySet().stream().map(extras::get).filter(v -> v instanceof IntentSender).findFirst().get();
        picked.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, target), null, null);
    }

    /** The web view shown in the top window. */
    public WebView web() {
        List<WebView> webs = webs();
        for (int i = webs.size() - 1; i >= 0; i--) {
            if (webs.get(i).isShown()) return webs.get(i);
        }
        throw new IllegalArgumentException("no page on screen");
    }

    /** Every web view in the shown windows, in window order. */
    private List<WebView> webs() {
        List<WebView> webs = new ArrayList<>();
        windows().forEach(v -> webs(v, webs));
        return webs;
    }

    private static void webs(View v, List<WebView> found) {
        if (v instanceof WebView) found.add((WebView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webs(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /**
     * Unity's direct call of a Java helper: the public method of that name and argument count,
     * static or on getInstance(). Words become the parameter's type: "activity" the game activity,
     * numbers and true/false as such, an interface a proxy printing each call, else the word.
     */
    private void call(String[] w) throws Exception {
        Class<?> c = Class.forName(w[1]);
        for (Method m : c.getMethods()) {
            if (!m.getName().equals(w[2]) || m.getParameterCount() != w.length - 3) continue;
            Object[] args = new Object[m.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = m.getParameterTypes()[i];
                String word = w[i + 3];
                args[i] = word.equals("activity") ? DefaultActivity.getInstance()
                        : type == int.class ? Integer.valueOf(word) : type == long.class ? Long.valueOf(word)
                        : type == float.class ? Float.valueOf(word) : type == double.class ? Double.valueOf(word)
                        : type == boolean.class ? Boolean.valueOf(word)
                        : type.isInterface() ? Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, called, a) -> {
                            if (called.getDeclaringClass() == Object.class) return called.invoke(word, a);
                            System.out.println("[host] " + type.getSimpleName() + "." + called.getName() + Arrays.toString(a == null ? new Object[0] : a).replace('[', '(').replace(']', ')'));
                            return null;
                        }) : word;
            }
            Object self = Modifier.isStatic(m.getModifiers()) ? null : c.getMethod("getInstance").invoke(null);
            Object r = m.invoke(self, args);
            if (m.getReturnType() != void.class) System.out.println("[host] returned " + r);
            return;
        }
        System.out.println("[host] " + w[1] + " has no public " + w[2] + " of " + (w.length - 3) + " arguments");
    }

    /** yes grants; no denies (Android may ask again); never denies for good ("don't ask again"). */
    private void permit(String answer) {
        boolean yes = answer.equals("yes");
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            if (r != null && answered.add(r)) {
                if (yes) shadowOf(app).grantPermissions(r.requestedPermissions);
                else shadowOf(app).denyPermissions(r.requestedPermissions);
                for (String p : r.requestedPermissions) {
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, answer.equals("no"));
                }
                int[] results = new int[r.requestedPermissions.length];
                Arrays.fill(results, yes ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                // The system's permission screen answers the activity's request as its result.
                shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent()
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
                return;
            }
        }
        System.out.println("[host] no permission request to answer");
    }

    private void screen(String file) throws Exception {
        List<View> windows = windows();
        View base = windows.get(0);
        Rect screen = new Rect(0, 0, base.getWidth(), base.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View v : windows) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.LEFT : lp.gravity, v.getWidth(), v.getHeight(), screen, lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            v.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] screen written to " + file);
        // A phone keeps its screenshots in the media store.
        ContentValues picture = new ContentValues();
        picture.put(MediaStore.Images.Media.DATA, new File(file).getAbsolutePath());
        picture.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
    }

    /** Runs the main looper (and starts/finishes activities) until ~1 s passes with nothing new. */
    public void settle() throws InterruptedException {
        long quiet = System.currentTimeMillis(), end = quiet + 30000;
        int seen = -1;
        while (System.currentTimeMillis() - quiet < quietMillis && System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            busy |= activities();
            shown();
            int n = server.requests.size() + UnityPlayer.messages.size();
            if (busy || n != seen) {
                seen = n;
                quiet = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    /** Prints the toasts the app showed and the pages its web views loaded since the last look. */
    private void shown() {
        List<Toast> all = shadowOf(app).getShownToasts();
        for (; toasts < all.size(); toasts++) {
            System.out.println("[host] toast " + ReflectionHelpers.getField(Shadow.extract(all.get(toasts)), "text"));
        }
        for (WebView web : webs()) {
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.equals(pages.put(web, url))) System.out.println("[host] page " + url);
        }
    }

    /** Starts the activities the app started and closes those that finished. */
    private boolean activities() {
        boolean changed = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
            Class<?> cls = null;
            try {
                cls = Class.forName(intent.getComponent().getClassName());
            } catch (Exception ignored) {
            }
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                asked = intent;
                System.out.println("[host] permission request " + Arrays.toString(intent.getStringArrayExtra(
                        "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) + ": answer with :permit yes|no|never");
                continue;
            }
            if (Intent.ACTION_CHOOSER.equals(intent.getAction())) chooser = intent;
            if (cls == null || !Activity.class.isAssignableFrom(cls)) {
                System.out.println("[host] intent for another app: " + intent);
                continue;
            }
            stack.get(stack.size() - 1).pause();
            stack.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
            System.out.println("[host] started " + cls.getSimpleName());
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            System.out.println("[host] finished " + c.get().getClass().getSimpleName());
            (wasTop ? c.pause() : c).stop().destroy();
            if (wasTop && !stack.isEmpty()) {
                ShadowActivity done = shadowOf(c.get());
                try {
                    shadowOf(top()).receiveResult(c.getIntent(), done.getResultCode(), done.getResultIntent());
                } catch (Exception notForResult) {
                }
                stack.get(stack.size() - 1).resume();
            }
        }
        return changed;
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * The phone's media store (images; no videos): rows as inserted, each kept in a file (its
     * "_data" path, or a new file in the cache folder), with "_size" read from that file.
     */
    public static class Media extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            row.put(MediaStore.Images.Media._ID, rows.size() + 1);
            if (!row.containsKey(MediaStore.Images.Media.DATA)) {
                row.put(MediaStore.Images.Media.DATA, new File(getContext().getCacheDir(), "media-" + (rows.size() + 1)).getPath());
            }
            rows.add(row);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.size());
        }

        private ContentValues row(Uri uri) {
            return rows.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = rows.size() - 1; uri.getPathSegments().contains("images") && i >= 0; i--) {
                ContentValues row = rows.get(i);
                String data = row.getAsString(MediaStore.Images.Media.DATA);
                cursor.addRow(new Object[]{row.get(columns[0]), new File(data).length(), data, row.get(columns[3])});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(row(uri).getAsString(MediaStore.Images.Media.DATA)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            row(uri).putAll(values);
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            row(uri).put(MediaStore.Images.Media.DATA, "");   // ids stay as they were given
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return row(uri).getAsString(MediaStore.Images.Media.MIME_TYPE);
        }
    }
}

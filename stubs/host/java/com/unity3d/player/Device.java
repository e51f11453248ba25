/*
 * The host's part for the console and the tests: a stand-in for the device around the app (not a
 * real device). Under Robolectric it starts the SDK server stand-in, points the app at it, starts
 * the app as Android would (APP, the launcher, DefaultActivity), starts and finishes the activities
 * the app asks for, answers permission requests, taps views and draws windows.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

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

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Device {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    private Intent asked;   // the last intent asking the system for permissions
    private final Set<View> decors = new HashSet<>();   // every activity window, even closed ones
    private Application app;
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
    }

    /** Runs the main looper (and starts/finishes activities) until ~1 s passes with nothing new. */
    public void settle() throws InterruptedException {
        long quiet = System.currentTimeMillis(), end = quiet + 30000;
        int seen = -1;
        while (System.currentTimeMillis() - quiet < quietMillis && System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            busy |= activities();
            int n = server.requests.size() + UnityPlayer.messages.size();
            if (busy || n != seen) {
                seen = n;
                quiet = System.currentTimeMillis();
            }
            Thread.sleep(50);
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
}

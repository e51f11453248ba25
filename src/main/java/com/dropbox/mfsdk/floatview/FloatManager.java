package com.dropbox.mfsdk.floatview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dropbox.mfsdk.floatwindow.FloatViewService;

/**
 * Holds the bound FloatViewService, which owns the float button; calls made before the service is
 * connected do nothing.
 */
public class FloatManager {
    private static final FloatManager instance = new FloatManager();
    private FloatViewService service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((FloatViewService.FloatViewServiceBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static FloatManager getInstance() {
        return instance;
    }

    /** Binds once, through the application so the binding outlives the activity. */
    public void bind(Activity activity) {
        if (service == null) {
            Context app = activity.getApplicationContext();
            app.bindService(new Intent(app, FloatViewService.class), connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void show() {
        if (service != null) {
            service.showFloat();
        }
    }

    public void hide() {
        if (service != null) {
            service.hideFloat();
        }
    }

    public void openFeedback() {
        if (service != null) {
            service.openFeedback();
        }
    }

    public void openUserCenter() {
        if (service != null) {
            service.openUserCenter();
        }
    }

    public void openFs() {
        if (service != null) {
            service.openFs();
        }
    }

    /** Shows or clears the red dots (the logo's and the customer service entry's). */
    public void showRedTotal(boolean show) {
        if (service != null) {
            service.showDot(show);
        }
    }
}

/*
 * Abstract dialog that detects taps outside its window. On each ACTION_DOWN it checks the touch
 * point against the decor view's bounds, widened by the window touch slop, and calls the
 * subclass's onTouchOutside when the point falls outside.
 */
package com.telnezo.bee.google;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class OutsideClickDialog extends Dialog {
    public OutsideClickDialog(Context context) {
        super(context);
    }

    public OutsideClickDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected OutsideClickDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(getContext(), event)) {
            onTouchOutside();
        }

        // Default handling still runs after onTouchOutside, so the Dialog's own
        // cancel-on-outside-touch behaviour keeps working.
        return super.onTouchEvent(event);
    }

    /**
     * Example: with a slop of 10 and a width of 300, x = 305 counts as inside and x = 311 as
     * outside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    protected abstract void onTouchOutside();
}

/*
 * Resizes the Activity's content child when the soft keyboard appears, since the window itself is
 * not shrunk. A global-layout listener on the first child of android.R.id.content compares the
 * visible display frame height with the root view height and sets the child's layout height to
 * match. Create it through assistActivity after setContentView, otherwise the content has no child
 * to take.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;

/**
 * Bug描述 ：由于虚拟键盘不会改变activityView的大小，而一般界面的最后一个按钮是在屏幕的底部，所以就会被虚拟键盘遮挡住。
 * 解决方式：监听activityView的视图树位置发生变化，当可用高度减少超过根视图高度的1/4，则判断是弹出键盘，
 * 然后修改activityView的高度。
 */

public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private View mChildOfContent;
    private Activity activity;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        this.activity = activity;

        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass always runs the resize; later
        // passes do nothing unless the visible height changed.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // More than a quarter of the root height hidden counts as keyboard shown. With a
            // 2000px root and 1200px visible, 800 > 500, so the child gets 1200px. With 1900px
            // visible, 100 ≤ 500, so the child returns to 2000px and the navigation is hidden
            // again.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard;
                MF.hideNav(activity);
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}

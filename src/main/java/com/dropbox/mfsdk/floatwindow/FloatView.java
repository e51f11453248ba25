/*
 * Shows a draggable logo in its own application-level window, with a pop-up menu of account, page,
 * feedback and account-switch actions. The constructor adds the view to the WindowManager and
 * starts it hidden. Touch events move the window and snap it to the left or right edge, then
 * refreshFloatMenu mirrors the layout for that side. timerForHide then arms a Timer task that,
 * after 6 s, posts to mTimerHandler, which half-hides the logo at 0.7 alpha. mCanHide is shared
 * between the timer path and the handler, so each arming yields at most one half-hide. Menu
 * actions launch MFActivity with a URL or call MF account methods.
 */
package com.dropbox.mfsdk.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.UpdateInfo;
import com.dropbox.mfsdk.floatview.LogoImageView;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.ECache;
import com.dropbox.mfsdk.utils.ResourceUtils;
import com.dropbox.mfsdk.utils.Utils;
import com.dropbox.mfsdk.view.MFActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FloatView extends FrameLayout implements View.OnTouchListener {
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWmParams;
    private TextView mTvAccount, mTvChange;
    private ImageView feedback_red_message;
    private LinearLayout mLlFloatMenu;
    private FrameLayout mFlFloatLogo;
    private FrameLayout mTvFeedback;
    private TextView mTvFs;
    private float mTouchStartX;
    private float mTouchStartY;
    private int mScreenWidth;
    private int mScreenHeight;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Context mContext;
    private boolean mDraging;
    private boolean mCanHide;
    private FrameLayout flBind;
    private LogoImageView mIvFloatLogo;
    /**
     * Message codes understood by mTimerHandler. HIDE_LOGO comes from the timer task and from
     * hide(). CANCEL_ANIM comes from the one-shot task scheduled in show().
     */
    private final int HANDLER_TYPE_HIDE_LOGO = 100;
    private final int HANDLER_TYPE_CANCEL_ANIM = 101;
    private boolean mIsRight = false;
    /**
     * True until the first show() runs, so only that first call forces full alpha and arms the
     * hide timer.
     */
    private boolean mShowLoader = true;
    /**
     * Logo width in pixels, used by showHalf. It is set after init, but the message init's hide()
     * posts finds mCanHide false, so no shift runs with zero.
     */
    private int mLogoSize = 0;
    private String mDevNotice = "";

    /**
     * Handler bound to the looper of the thread that builds the view. TimerTask.run executes on
     * the Timer's own thread, so it posts here to change views and window params.
     */
    final Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_TYPE_HIDE_LOGO) {
                // mCanHide is cleared here, so the repeating timer's later messages do nothing
                // until timerForHide sets it again.
                if (mCanHide) {
                    mCanHide = false;
                    showHalf();
                    mWmParams.alpha = 0.7f;
                    mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                    refreshFloatMenu(mIsRight);
                    mLlFloatMenu.setVisibility(GONE);
                }
            } else if (msg.what == HANDLER_TYPE_CANCEL_ANIM) {
                mShowLoader = false;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Shifts the drawn logo half its width toward the docked edge, so half of it is clipped. With
     * mLogoSize = 96px (48dp at density 2), it moves 48px. showWhole undoes it with an absolute
     * scrollTo.
     */
    private void showHalf() {
        if (mIsRight) {
            mIvFloatLogo.scrollBy(-mLogoSize / 2, 0);
        } else {
            mIvFloatLogo.scrollBy(mLogoSize / 2, 0);
        }
    }

    /**
     * Resets the scroll offset that showHalf added, whatever the side.
     */
    private void showWhole() {
        mIvFloatLogo.scrollTo(0, 0);
    }

    public FloatView(Context context) {
        super(context);
        init(context);

        // Text for the Toast shown when a menu action has no URL configured.
        mDevNotice = ResourceUtils.getStringText(context, "warn_notice");
        mLogoSize = Utils.dip2px(context, 48);
    }

    private void init(Context context) {
        mContext = context;

        // Captures the screen size once. Later snapping compares against these values until
        // onConfigurationChanged refreshes them.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mWmParams = new WindowManager.LayoutParams();
        // 设置window type
        mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // 设置图片格式，效果为背景透明
        mWmParams.format = PixelFormat.RGBA_8888;
        // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
        if (MFContext.IsNeedHideNav) {
            // Not focusable, so key input keeps going to the app's own windows while the logo
            // floats above them.
            mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        } else {
            mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // 设置窗口初始停靠位置
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Overrides the height from getMetrics above with the display's getHeight value.
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();

        mWmParams.x = 0;
        // Starts at the left edge, halfway down. On a 1920 px high screen, y = 960 from the top,
        // because gravity is LEFT|TOP.
        mWmParams.y = mScreenHeight / 2;
        // 设置悬浮窗口长宽数据
        mWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        View view = createView(context);
        addView(view);
        // The view becomes its own window here. removeFloatView is the only call that takes it out
        // again.
        mWindowManager.addView(this, mWmParams);

        mTimer = new Timer();

        // Starts GONE. mCanHide is still false, so the HIDE_LOGO message posted here does not
        // shift the logo.
        hide();

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // Keeps the old coordinates. Only a right-docked logo is moved, to the new screen width,
        // so it stays on the right edge after rotation. Both orientation cases do the same thing.
        int tempX = mWmParams.x;
        int tempY = mWmParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:// 横屏
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = tempY;
                } else {
                    mWmParams.x = tempX;
                    mWmParams.y = tempY;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT: // 竖屏

                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                    mWmParams.y = tempY;
                } else {
                    mWmParams.x = tempX;
                    mWmParams.y = tempY;
                }
                break;
            default:
                break;

        }
        mWindowManager.updateViewLayout(this, mWmParams);

    }

    private View createView(Context con) {
        View contentView = LayoutInflater.from(con).inflate(
                ResourceUtils.getLayoutId(con, "mf_widget_float_view"), null);
        mFlFloatLogo = contentView.findViewById(
                ResourceUtils.getId(con, "mf_float_view"));
        mIvFloatLogo = contentView.findViewById(
                ResourceUtils.getId(con, "mf_float_view_icon_imageView"));
        // Swaps the logo image when this static flag is set. Otherwise the layout's own image is
        // used.
        if (RemoteRequestUrl.IsChessClass) {
            mIvFloatLogo.setImageResource(ResourceUtils.getDrawableId(con, "bz_logo"));
        }

        mLlFloatMenu = contentView.findViewById(
                ResourceUtils.getId(con, "ll_menu"));
        mTvAccount = contentView.findViewById(ResourceUtils.getId(con, "tv_account"));
        mTvAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu action closes the menu. The bind action instead hides the whole float
                // view.
                mLlFloatMenu.setVisibility(View.GONE);
                openUserCenter();
            }
        });
        mTvFs = contentView.findViewById(ResourceUtils.getId(con, "tv_fs"));
        mTvFs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFs();
                mLlFloatMenu.setVisibility(View.GONE);
            }
        });
        feedback_red_message = contentView.findViewById(ResourceUtils.getId(con,
                "feedback_red_message"));
        mTvFeedback = contentView
                .findViewById(ResourceUtils.getId(con, "tv_feedback"));
        mTvFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedback();
                mLlFloatMenu.setVisibility(View.GONE);
                showRedDot(false);

            }
        });
        mTvChange = contentView.findViewById(ResourceUtils.getId(
                con, "tv_change"));
        mTvChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openChangeAccount();
                mLlFloatMenu.setVisibility(View.GONE);
            }
        });

        flBind = contentView.findViewById(ResourceUtils.getId(con,
                "fl_bind_account"));
        flBind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAccount();
                hide();
            }
        });

        // Change-account and bind entries are shown only when this flag is set. Otherwise they
        // keep the visibility set in the layout.
        if (MFContext.showChangeAccount) {
            mTvChange.setVisibility(View.VISIBLE);
            flBind.setVisibility(View.VISIBLE);
        }

        // onTouch returns false, so this same view's click listener still fires after a touch.
        // mDraging tells a tap apart from the end of a drag.
        contentView.setOnTouchListener(this);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap toggles the menu. When the gesture moved the window, the click is ignored.
                if (!mDraging) {
                    if (mLlFloatMenu.getVisibility() == View.VISIBLE) {
                        mLlFloatMenu.setVisibility(View.GONE);
                    } else {
                        mLlFloatMenu.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Measures with no size limit so the content has a measured size before the window wraps
        // it.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        contentView.measure(w, h);
        showRedDot(false);
        return contentView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        removeTimerTask();
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Offset of the finger inside the view. Subtracting it from raw screen coordinates
                // on MOVE keeps the same point of the logo under the finger.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                showWhole();
                mWmParams.alpha = 1.0f;
                mWindowManager.updateViewLayout(this, mWmParams);
                mDraging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 获取相对View的坐标，即以此View左上角为原点
                float moveX = event.getX();
                float moveY = event.getY();
                // Both axes must move more than 3 px from the start point. A purely horizontal or
                // vertical slide does not drag. Example: raw (500, 800) with offset (20, 30) puts
                // the window at x = 480, y = 770.
                if (Math.abs(mTouchStartX - moveX) > 3
                        && Math.abs(mTouchStartY - moveY) > 3) {
                    mDraging = true;
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - mTouchStartY);
                    // 更新悬浮窗口位置
                    mWindowManager.updateViewLayout(this, mWmParams);
                    // 隐藏子菜单
                    mLlFloatMenu.setVisibility(GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer edge. With mScreenWidth = 1080, x = 540 docks right with x
                // set to 1080, and x = 539 docks left at 0.
                if (mWmParams.x >= mScreenWidth / 2) {
                    mWmParams.x = mScreenWidth;
                    mIsRight = true;
                    mIvFloatLogo.setLogoRightDot();
                } else if (mWmParams.x < mScreenWidth / 2) {
                    mIsRight = false;
                    mWmParams.x = 0;
                    mIvFloatLogo.setLogoLeftDot();
                }
                refreshFloatMenu(mIsRight);
                timerForHide();
                mWindowManager.updateViewLayout(this, mWmParams);
                // Cleared so the next gesture starts from fresh offsets.
                mTouchStartX = mTouchStartY = 0;
                break;

        }
        // Returning false lets the event continue to the click listener.
        return false;
    }

    private void removeTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Exceptions from removeView, such as a view that is no longer attached, are printed and
     * swallowed.
     */
    private void removeFloatView() {
        try {
            mWindowManager.removeView(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The posted HIDE_LOGO is handled later on the looper. If a hide timer was armed, mCanHide is
     * still true then, so the logo is half-hidden for the next show.
     */
    public void hide() {
        setVisibility(View.GONE);
        Message message = mTimerHandler.obtainMessage();
        message.what = HANDLER_TYPE_HIDE_LOGO;
        mTimerHandler.sendMessage(message);
        removeTimerTask();
    }

    /**
     * Calls while already visible do nothing. After the first show, later calls only make the view
     * visible again, without resetting alpha or arming the timer.
     */
    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);

            if (mShowLoader) {
                mWmParams.alpha = 1.0f;
                mWindowManager.updateViewLayout(this, mWmParams);
                timerForHide();

                mShowLoader = false;

                // Sends CANCEL_ANIM after 3 s. That clears mShowLoader, which the line above has
                // already cleared.
                mTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mTimerHandler.sendEmptyMessage(HANDLER_TYPE_CANCEL_ANIM);
                    }
                }, 3000);
            }
        }
    }

    public boolean isShow() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Null check covers calls made before createView has set flBind.
     */
    public void setBindVisible(boolean show) {
        if (flBind == null) {
            return;
        }
        if (show) {
            flBind.setVisibility(View.VISIBLE);
        } else {
            flBind.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the layout for the docked side. Both sizes scale with density: at density 2, 4 dp is
     * 8 px and 52 dp is 104 px. The 52 dp margin goes to mTvChange's right side when docked right,
     * and to mTvAccount's left side when docked left. Top and bottom margins are kept.
     */
    private void refreshFloatMenu(boolean isRight) {
        int defaultPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, mContext.getResources()
                        .getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 52, mContext.getResources()
                        .getDisplayMetrics());
        if (isRight) {
            LayoutParams fl = (LayoutParams) mIvFloatLogo
                    .getLayoutParams();
            fl.gravity = Gravity.RIGHT;
            mIvFloatLogo.setLayoutParams(fl);

            fl = (LayoutParams) mFlFloatLogo.getLayoutParams();
            fl.gravity = Gravity.RIGHT;
            mFlFloatLogo.setLayoutParams(fl);

            LinearLayout.LayoutParams layoutParams
                    = (LinearLayout.LayoutParams) mTvAccount.getLayoutParams();
            layoutParams.setMargins(defaultPadding, layoutParams.topMargin, defaultPadding
                    , layoutParams.bottomMargin);
            mTvAccount.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) mTvChange.getLayoutParams();
            layoutParams.setMargins(defaultPadding, layoutParams.topMargin, padding
                    , layoutParams.bottomMargin);
            mTvChange.setLayoutParams(layoutParams);

        } else {
            LayoutParams fl = (LayoutParams) mIvFloatLogo
                    .getLayoutParams();
            // Only the left branch zeroes the logo's margins.
            fl.setMargins(0, 0, 0, 0);
            fl.gravity = Gravity.LEFT;
            mIvFloatLogo.setLayoutParams(fl);

            fl = (LayoutParams) mFlFloatLogo.getLayoutParams();
            fl.gravity = Gravity.LEFT;
            mFlFloatLogo.setLayoutParams(fl);

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTvAccount
                    .getLayoutParams();
            layoutParams.setMargins(padding, layoutParams.topMargin, defaultPadding
                    , layoutParams.bottomMargin);
            mTvAccount.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) mTvChange.getLayoutParams();
            layoutParams.setMargins(defaultPadding, layoutParams.topMargin, defaultPadding
                    , layoutParams.bottomMargin);
            mTvChange.setLayoutParams(layoutParams);
        }
    }

    /**
     * Re-arms the half-hide: sets mCanHide, cancels any earlier task and schedules a new one. A
     * TimerTask cannot be rescheduled once cancelled, so a fresh one is built each time.
     */
    private void timerForHide() {
        mCanHide = true;

        if (mTimerTask != null) {
            try {
                mTimerTask.cancel();
                mTimerTask = null;
            } catch (Exception ex) {
            }
        }

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mTimerHandler.obtainMessage();
                message.what = HANDLER_TYPE_HIDE_LOGO;
                mTimerHandler.sendMessage(message);
            }
        };

        if (mCanHide) {
            // First fire after 6000 ms, then every 3000 ms until removeTimerTask cancels it. The
            // repeats reach the handler but do nothing once mCanHide is false.
            mTimer.schedule(mTimerTask, 6000, 3000);
        }
    }

    /**
     * Opens the user-center URL in MFActivity with the cached token and app id as query
     * parameters. With an empty URL, only the Toast is shown.
     */
    protected void openUserCenter() {
        if (!RemoteRequestUrl.User_Center.equals("")) {
            String token = ECache.get(getContext()).getAsString("token");
            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", MFActivity.WEB);
            intent.putExtra("R", RemoteRequestUrl.User_Center + "?" + "token=" + token
                    + "&device_type=0" + "&app_id=" + MFContext.appid);
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a non-Activity
            // context, such as the application context the service passes in.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(getContext(), mDevNotice,
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected void openFs() {
        if (!RemoteRequestUrl.FB_Page.equals("")) {
            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", MFActivity.WEB);
            intent.putExtra("R", RemoteRequestUrl.FB_Page);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(getContext(), mDevNotice,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void openChangeAccount() {
        MF.switchMFAccount(getContext());
    }

    protected void bindAccount() {
        MF.bindMFAccount(getContext());
    }

    protected void openFeedback() {
        if (!RemoteRequestUrl.customerUrl().equals("")) {
            String token = ECache.get(mContext).getAsString("token");
            Intent intent = new Intent(getContext(), MFActivity.class);
            // When cs_ctrl is "0", opens the plain web page with the token. Any other value opens
            // the WEB_PROFILE view, with app name, server name, role and username URL-encoded.
            if ("0".equals(UpdateInfo.cs_ctrl)) {
                intent.putExtra("V", MFActivity.WEB);
                intent.putExtra("R", RemoteRequestUrl.customerUrl() + "?app_id=" +
                        MFContext.appid + "&token="
                        + token + "&device_type=0");
            } else {
                intent.putExtra("V", MFActivity.WEB_PROFILE);
                intent.putExtra("R", RemoteRequestUrl.customerUrl() + "?app_id=" + MFContext.appid +
                        "&app_name=" + Uri.encode(AppUtils.getAppName(getContext())) + "&sname=" +
                        Uri.encode(MFContext.SNAME) + "&role=" + Uri.encode(MFContext.ROLE) + "&uid=" + MFContext.UID +
                        "&username=" + Uri.encode(MFContext.username));
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(getContext(), mDevNotice, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the view, detaches the window and stops the Timer thread. It then drops queued
     * HIDE_LOGO messages, including the one hide() just posted. After this, mTimer is null.
     */
    public void destroy() {
        hide();
        removeFloatView();
        removeTimerTask();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        try {
            mTimerHandler.removeMessages(HANDLER_TYPE_HIDE_LOGO);
        } catch (Exception ex) {
        }
    }

    /**
     * Sets the dot flag on the logo and the badge in the menu together. INVISIBLE keeps the
     * badge's layout space, so the menu does not shift.
     */
    public void showRedDot(boolean show) {
        mIvFloatLogo.setIsShowDot(show);
        if (show) {
            feedback_red_message.setVisibility(View.VISIBLE);
        } else {
            feedback_red_message.setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

}

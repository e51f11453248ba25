/*
 * Owns a single FloatView built on the application context and hands callers the service itself
 * through a local Binder. Show, hide and red-dot requests are posted as message codes to a Handler
 * created with the service, so the view changes run on that thread. isShow, setBindVisible and the
 * open calls reach the view directly. Each method returns or skips quietly while mFloatView is
 * null. That happens when construction failed or after destroyFloat, which onDestroy calls.
 */
package com.dropbox.mfsdk.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class FloatViewService extends Service {
	private FloatView mFloatView;
	private final int SHOW_FB = 11111;
	private final int HIDE_FB = 11110;
	private final int ShowDot = 12221;
	private final int NotShowDot = 12220;

	@Override
	public IBinder onBind(Intent intent) {
		return new FloatViewServiceBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// If construction fails, mFloatView stays null and the posted commands, isShow,
			// setBindVisible and the open calls do nothing.
			mFloatView = new FloatView(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs each request on the service's thread. A null view is skipped, and exceptions from the
	 * view are printed rather than thrown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (mFloatView == null) {
					return;
				}

				if (msg.what == SHOW_FB) {
					mFloatView.show();
				} else if (msg.what == HIDE_FB) {
					mFloatView.hide();
				} else if (msg.what == ShowDot) {
					mFloatView.showRedDot(true);
				} else if (msg.what == NotShowDot) {
					mFloatView.showRedDot(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void showFloat() {
		handler.sendEmptyMessage(SHOW_FB);
	}

	public void hideFloat() {
		handler.sendEmptyMessage(HIDE_FB);
	}

	public boolean isShow() {
		if (mFloatView != null) {
			return mFloatView.isShow();
		} else {
			return false;
		}
	}

	public void showDot(boolean show) {
		if (show) {
			handler.sendEmptyMessage(ShowDot);
		} else {
			handler.sendEmptyMessage(NotShowDot);
		}
	}

	public void setBindVisible(boolean show) {
		if (mFloatView != null) {
			mFloatView.setBindVisible(show);
		}
	}

	public class FloatViewServiceBinder extends Binder {
		/**
		 * Gives a caller in the same process direct access to this service instance after binding.
		 */
		public FloatViewService getService() {
			return FloatViewService.this;
		}
	}

	public void openFeedback() {
		if (mFloatView != null) {
			mFloatView.openFeedback();
		}
	}

	public void openUserCenter() {
		if (mFloatView != null) {
			mFloatView.openUserCenter();
		}
	}

	public void openFs() {
		if (mFloatView != null) {
			mFloatView.openFs();
		}
	}

	public void destroyFloat() {
		if (mFloatView != null) {
			mFloatView.destroy();
		}
		// Cleared so later posted commands and direct calls see no view and do nothing.
		mFloatView = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyFloat();
	}

}

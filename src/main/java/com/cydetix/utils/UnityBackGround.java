package com.cydetix.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cydetix.main.DefaultActivity;

public class UnityBackGround 
{
	/**
	 * Holds one splash view at a time; OnShowSplash does nothing while it is set. OnHideSplash
	 * clears it.
	 */
	private static View mOverView;
	
	public static void OnShowSplash(Activity activity, int nResId)
	{
		if (mOverView != null) {
			return;
		}

		try {
			LayoutInflater inflater = LayoutInflater.from(activity);
			if (inflater == null) {
				return;
			}
			
			mOverView = inflater.inflate(nResId, null);
			if (mOverView != null) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// Added on the UI thread to the player that OnHideSplash removes it from.
				activity.runOnUiThread(() ->
						DefaultActivity.getInstance().unityPlayer().addView(mOverView, lp));
			} else {
				Debug.Log("闪屏资源 找不到");
			}
		} catch (Exception e) {
			Debug.Exception(e);
		}
	}
	
	public static void OnHideSplash(Activity activity) 
	{
		try {
			// The view is removed on the UI thread from the player returned by DefaultActivity.
			activity.runOnUiThread(() -> {
					DefaultActivity.getInstance().unityPlayer().removeView(mOverView);
					mOverView = null;
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

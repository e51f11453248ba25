// Stand-in for the ad SDK's MFAds (com.morefun.adsdk), not the real ad service: there is never an
// ad to show, which is written to android.util.Log.
package com.morefun.adsdk;

import android.util.Log;

public class MFAds {

    public static void showRewarded() {
        Log.w("MFAds", "showRewarded: no ad to show");
    }
}

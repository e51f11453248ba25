/*
 * Provides a lazily created, synchronized singleton subclass of MF. It overrides AppInit to set
 * MFContext.SDK_VERSION, and gives requestSamSungPurchases and loopRequestOneStorePurchases empty
 * bodies.
 */
package com.dropbox.mfsdk;

import android.app.Application;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;

public class MFSdk extends MF {

    private static MFSdk instance = null;

    //SDK单例
    public static synchronized MFSdk getInstance(){
        if(instance == null){
            instance = new MFSdk();
        }
        return instance;
    }

    @Override
    public void AppInit(Application app , String configKey) {
        // SDK_VERSION is set only after super.AppInit returns, so code inside it sees the earlier
        // value.
        super.AppInit(app , configKey);

        //渠道定义的SDK版本号
        MFContext.SDK_VERSION = "4.4.4G";

    }

    @Override
    public void requestSamSungPurchases() {
    	//无SamSung
    }

    @Override
    public void loopRequestOneStorePurchases() {
    	//无OneStore补单轮询
    }
}

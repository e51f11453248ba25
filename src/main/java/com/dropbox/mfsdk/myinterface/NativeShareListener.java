/*
 * Callbacks reporting the chosen share target component and a completed share.
 */
package com.dropbox.mfsdk.myinterface;

import android.content.ComponentName;

public interface NativeShareListener {

    void onShared(ComponentName name);

    void onSuccess();

}

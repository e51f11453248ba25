/*
 * Callback contract for SDK operations. The int constants name an operation and arrive as
 * functionId in onQuit, onSuccess and onFailed.
 */
package com.dropbox.mfsdk.myinterface;

import com.android.billingclient.api.Purchase;

public interface IMFListener {

    int INIT = 1;
    int SWITCH = 2;
    int PAY = 3;
    int BIND = 4;
    int PERMISSION = 5;
    int PURCHASES_UPDATE = 6;
    int BANNED = 7;
    int VPN_USING = 8;


    void onQuit(int functionId, String errorMsg);

    void onSuccess(int functionId, String data);

    void onFailed(int functionId, int code, String errorMsg);

    void onPurchasesUpdate(Purchase purchase);

}

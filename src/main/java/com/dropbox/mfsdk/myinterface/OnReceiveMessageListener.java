/*
 * Callback that receives two ints, a function and a respond value.
 */
package com.dropbox.mfsdk.myinterface;

public interface OnReceiveMessageListener {

    void onReceiveMessage(int function,int respond);
}

package com.dropbox.mfsdk.myinterface;

/**
 * Result of a share to one platform.
 */
public interface ShareCallback {

    void onSuccess();

    void onCancel();

    void onFailure(String message);

}

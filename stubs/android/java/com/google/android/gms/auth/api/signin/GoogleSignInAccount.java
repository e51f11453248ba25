// Stand-in for Google Sign-In's account (com.google.android.gms.auth.api.signin), not the real Play
// services library. No instance is ever made, since nobody signs in (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private GoogleSignInAccount() {
    }

    public Uri getPhotoUrl() {
        return null;
    }
}

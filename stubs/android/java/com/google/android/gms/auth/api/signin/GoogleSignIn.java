// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin), not the real Play services
// library: no Google account is ever signed in here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}

// Stand-in for the Facebook SDK's AccessToken (com.facebook), not the real SDK: nobody is signed in
// to Facebook here, so there is never a current token.
package com.facebook;

public class AccessToken {

    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}

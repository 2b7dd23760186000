/*
 * Stand-in for Google Sign-In's account, not the real SDK: the signed-in player's Google id.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

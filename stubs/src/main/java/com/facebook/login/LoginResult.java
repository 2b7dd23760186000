/*
 * Stand-in for Facebook Login's result, not the real SDK: the signed-in user's id.
 */
package com.facebook.login;

public class LoginResult {
    private final String userId;

    LoginResult(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}

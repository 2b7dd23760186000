/*
 * Stand-in for Facebook Login, not the real SDK: no dialog and no network. The player signed in on
 * this device is named by the setting "facebook" in the preferences file "standin_signin"; with
 * none set the sign-in ends as cancelled. Answers on the main thread.
 */
package com.facebook.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LoginManager {
    public interface Callback {
        void onSuccess(LoginResult result);

        void onCancel();
    }

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Context context, final Callback callback) {
        final String userId = context.getSharedPreferences("standin_signin", Context.MODE_PRIVATE).getString("facebook", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId == null || userId.isEmpty()) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new LoginResult(userId));
                }
            }
        });
    }
}

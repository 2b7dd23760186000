/*
 * Stand-in for Google Sign-In (and the Play Games sign-in, which gives the same Google identity),
 * not the real SDK: no account picker and no network. The player signed in on this device is named
 * by the setting "google" in the preferences file "standin_signin"; with none set the sign-in ends
 * as cancelled. Answers on the main thread.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GoogleSignIn {
    public interface Callback {
        void onSuccess(GoogleSignInAccount account);

        void onCancel();
    }

    public static void signIn(Context context, final Callback callback) {
        final String id = context.getSharedPreferences("standin_signin", Context.MODE_PRIVATE).getString("google", null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (id == null || id.isEmpty()) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new GoogleSignInAccount(id));
                }
            }
        });
    }
}

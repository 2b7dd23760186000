/* Stand-in for Firebase's app, not the real SDK: one app, made on the first initializeApp. */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp app;

    public static FirebaseApp initializeApp(Context context) {
        if (app == null) {
            app = new FirebaseApp();
        }
        return app;
    }
}

// Stand-in for Firebase, which no package registry serves: initialising keeps the application
// context, which the stand-in FirebaseRemoteConfig reads its defaults file with.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static Context applicationContext;

    private FirebaseApp() {
    }

    public static void initializeApp(Context context) {
        // Only keeps the context here; Firebase also reads the app's configuration and returns the
        // app.
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}

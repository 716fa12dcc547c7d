// Stand-in for Firebase Remote Config, which no package registry serves. There is no remote
// server: the values in force are the in-app defaults, read from the res/xml file given to
// setDefaultsAsync (<defaultsMap><entry><key>..</key><value>..</value></entry></defaultsMap>)
// with the context given to FirebaseApp.initializeApp. fetchAndActivate activates nothing.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String LOG_TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<String, String>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaultsAsync(int resourceId) {
        // Reads the whole file at once on the calling thread and returns nothing, unlike Firebase,
        // which returns a Task.
        XmlResourceParser parser = FirebaseApp.getApplicationContext().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    values.put(key, value);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(LOG_TAG, "Can't read the defaults file: " + e.getMessage());
        } finally {
            parser.close();
        }
    }

    /** Completes at once with false: no fetched values were activated. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> taskCompletionSource = new TaskCompletionSource<Boolean>();
        taskCompletionSource.setResult(false);
        return taskCompletionSource.getTask();
    }

    public boolean getBoolean(String key) {
        // Only "true" in any case gives true here; Firebase also takes "1", "yes", "on" and
        // similar as true.
        return Boolean.parseBoolean(values.get(key));
    }
}

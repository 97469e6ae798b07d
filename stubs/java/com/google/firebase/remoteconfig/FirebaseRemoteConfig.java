// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config SDK, not
// served). There is no backend: values are the in-app defaults set with setDefaultsAsync(xmlRes),
// kept across launches as Firebase keeps them; fetchAndActivate() finds nothing newer to activate.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Application app;
    private final SharedPreferences defaults;

    private FirebaseRemoteConfig(Application app) {
        this.app = app;
        this.defaults = app.getSharedPreferences("frc_defaults", 0);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        Application app = ActivityThread.currentApplication();
        // The instance here follows the current Application rather than the default FirebaseApp,
        // and is rebuilt whenever that Application changes.
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    /** Reads Firebase's defaults xml (defaultsMap/entry/key/value). */
    public Task<Void> setDefaultsAsync(int xmlRes) {
        Map<String, String> values = new HashMap<>();
        try (XmlResourceParser parser = app.getResources().getXml(xmlRes)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        values.put(key, value == null ? "" : value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            // An XML read error here fails the task and leaves the stored defaults unchanged,
            // unlike Firebase, which logs the parse error and goes on with the entries it read.
            return Tasks.forException(e);
        }
        SharedPreferences.Editor editor = defaults.edit().clear();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
        return Tasks.forResult(null);
    }

    /** No backend, so no fetched values become active. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        return defaults.getString(key, "");
    }
}

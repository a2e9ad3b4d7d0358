// Stand-in for Firebase Remote Config (no config server here): the app's in-app defaults; a fetch brings no values.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private boolean fetchedPending;

    public static FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // Kept only for getInfo, as developer mode changes nothing when fetches bring no values.
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        // Only the settings, without the SDK's last fetch status and time.
        return new FirebaseRemoteConfigInfo() {
            @Override
            public FirebaseRemoteConfigSettings getConfigSettings() {
                return settings;
            }
        };
    }

    /** Reads a defaultsMap of entry/key/value from res/xml; replaces the defaults before. */
    public void setDefaults(int resourceId) {
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        defaults.clear();
        try {
            // Each entry holds its key before its value.
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    defaults.put(key, parser.nextText());
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read the remote config defaults", e);
        } finally {
            parser.close();
        }
    }

    /** There is no config server: the fetch completes at once and brings no values. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        fetchedPending = true;
        return Tasks.forResult(null);
    }

    /** True when a fetch was waiting; as a fetch brings no values, the defaults stay in force. */
    public boolean activateFetched() {
        boolean activated = fetchedPending;
        fetchedPending = false;
        return activated;
    }

    /**
     * The SDK's getBoolean, getLong and getDouble are not here.
     */
    public String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}

package com.velsavik.postearnmoney;

import android.content.Intent;
import android.os.Looper;

import com.appmediation.sdk.AMBanner;
import com.appmediation.sdk.AMInterstitial;
import com.appmediation.sdk.AMRewardedVideo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velsavik.postearnmoney.activity.MainActivity;
import com.velsavik.postearnmoney.model.User;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The tests' one shared helper: starts the app as a new install and signs a user in. */
public final class TestApp {

    public static final String PASSWORD = "secret1";

    /**
     * A new start of the app: the stand-ins' state is cleared (Robolectric keeps static state between
     * tests), the manifest's providers are created and remote config has its defaults, as the splash
     * leaves it.
     */
    public static void newStart() throws Exception {
        for (Class<?> type : new Class<?>[]{FirebaseAuth.class, FirebaseDatabase.class, FirebaseFirestore.class,
                FirebaseRemoteConfig.class, AMBanner.class, AMInterstitial.class, AMRewardedVideo.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        AppStart.createProviders();
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
    }

    /** Signs up, confirms and signs in a user whose record holds the given points; gives the uid. */
    public static String signIn(String email, String points) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        idle();
        FirebaseAuth.getInstance().confirmEmail(email);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("Users").child(uid)
                .setValue(new User("Test User", email, "tester", points, "token", ""));
        idle();
        return uid;
    }

    /** Launches the main screen. */
    public static MainActivity startMain() throws Exception {
        return (MainActivity) AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Remote config values as a config server would send them (the stand-in has none): key, value,
     * key, value... put among the values in force, through the stand-in's private map.
     */
    @SuppressWarnings("unchecked")
    public static void remoteValues(String... keysAndValues) throws Exception {
        Field values = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        values.setAccessible(true);
        Map<String, String> map = (Map<String, String>) values.get(FirebaseRemoteConfig.getInstance());
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

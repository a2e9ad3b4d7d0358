/*
 * Helpers the tests use to put the app into a known state and drive it. They reset static state by
 * reflection, create providers, sign a user in, seed and read the Realtime Database, launch
 * screens and click drawer rows. Callbacks run as tasks posted to the paused main looper, so the
 * helpers that write or click call idle afterwards. read depends on the same idle to return its
 * snapshot synchronously. newStart comes first in each test's setup, and signIn follows it.
 */
package com.velsavik.postearnmoney;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.appmediation.sdk.AMBanner;
import com.appmediation.sdk.AMInterstitial;
import com.appmediation.sdk.AMRewardedVideo;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velsavik.postearnmoney.activity.MainActivity;
import com.velsavik.postearnmoney.model.Category;
import com.velsavik.postearnmoney.model.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The tests' one shared helper: starts the app as a new install and signs a user in. */
public final class TestApp {

    /**
     * The one password signIn uses for every account it creates.
     */
    public static final String PASSWORD = "secret1";

    /**
     * A new start of the app: the stand-ins' state is cleared (Robolectric keeps static state between
     * tests), the manifest's providers are created and remote config has its defaults, as the splash
     * leaves it.
     */
    public static void newStart() throws Exception {
        for (Class<?> type : new Class<?>[]{FirebaseAuth.class, FirebaseDatabase.class, FirebaseFirestore.class,
                FirebaseRemoteConfig.class, FirebaseDynamicLinks.class, AMBanner.class, AMInterstitial.class, AMRewardedVideo.class}) {
            for (Field field : type.getDeclaredFields()) {
                // Only static non-final fields are reset: booleans to false and every other field
                // to null. Final fields are left as they are.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        AppStart.createProviders();
        // The defaults are loaded after the reset, so they go onto the instance that getInstance
        // gives now.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
    }

    /** Signs up, confirms and signs in a user whose record holds the given points; gives the uid. */
    public static String signIn(String email, String points) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        // The idle lets the sign-up's posted callbacks finish before confirmEmail, and the uid is
        // then read from the current user.
        idle();
        FirebaseAuth.getInstance().confirmEmail(email);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The record goes under Users/<uid> with points as a string, which is why tests read
        // totalPoints back as a String.
        FirebaseDatabase.getInstance().getReference("Users").child(uid)
                .setValue(new User("Test User", email, "tester", points, "token", ""));
        idle();
        return uid;
    }

    /** Two categories, Jokes (1) and Quotes (2), under `Category` as the app reads them. */
    public static void writeCategories() {
        FirebaseDatabase.getInstance().getReference("Category/1").setValue(new Category(1, "Jokes"));
        FirebaseDatabase.getInstance().getReference("Category/2").setValue(new Category(2, "Quotes"));
    }

    /** Launches the main screen. */
    public static MainActivity startMain() throws Exception {
        return (MainActivity) AppStart.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Starts the app from the launcher and gives the screen the splash opens. The splash fetches the
     * day from a web service: here its address leads to a closed local port, so the fetch fails and the
     * app falls back to today, at once (on the calling thread).
     */
    public static Activity startFromLauncher() throws Exception {
        // try-with-resources closes the socket as soon as its port is read, so the proxy port has
        // nothing listening and every HTTP request is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        // With AsyncTasks on the calling thread, the failing fetch and its fallback both happen
        // inside launchFromLauncher.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            return AppStart.launchFromLauncher();
        } finally {
            // The finally block clears the JVM-wide proxy properties even when the launch throws,
            // so later requests are not sent to the closed port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Remote config values as a config server would send them (the stand-in has none): key, value,
     * key, value... put among the values in force, through the stand-in's private map.
     */
    @SuppressWarnings("unchecked")
    public static void remoteValues(String... keysAndValues) throws Exception {
        // The map is read from the current instance, so the values go onto that instance and a
        // later newStart drops them with it.
        Field values = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        values.setAccessible(true);
        Map<String, String> map = (Map<String, String>) values.get(FirebaseRemoteConfig.getInstance());
        // Arguments are read in pairs, so ("a", "1", "b", "2") puts a=1 and b=2; an odd count
        // throws on the missing value, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
    }

    /** Clicks the drawer row that shows the title, as the user taps it. */
    public static void openDrawerItem(Activity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.drawer_recycler);
        // Rows are looked up by position, and each is laid out first, because a RecyclerView binds
        // only the rows it has placed.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = drawerRow(list, i);
            // contentEquals compares the text the TextView holds as a CharSequence, so styled text
            // still matches.
            if (title.contentEquals(((TextView) row.findViewById(R.id.text_view__drawer_name)).getText())) {
                row.performClick();
                idle();
                return;
            }
        }
        // A title that no row shows fails the test instead of doing nothing.
        throw new AssertionError("no drawer item " + title);
    }

    public static View drawerRow(RecyclerView list, int position) {
        // Scrolling and then measuring and laying out at a fixed 400 by 2000 makes the list bind
        // the row; without the layout pass, findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What the database holds at the path. */
    public static DataSnapshot read(String path) {
        // A one-element array carries the snapshot out of the listener.
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener runs only when the main looper runs, so idle must come before the result is
        // read; if onCancelled runs instead, the result stays null.
        idle();
        return result[0];
    }

    public static void idle() {
        // Runs every task that is due on the paused main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

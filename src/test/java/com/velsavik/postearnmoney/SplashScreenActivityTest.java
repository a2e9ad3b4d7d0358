/*
 * Tests the launcher start through the splash screen and the DayFetchTask it runs. Each test
 * starts the app as a new install and sends all HTTP traffic through a local server that always
 * answers with one fixed timestamp. AsyncTasks run on the calling thread, so the day fetch
 * finishes inside the launch. The answered day of month is the preferences key the tests look for,
 * which is how a new day is told from the same day. setUp changes the JVM-wide default proxy
 * selector, so tearDown must put it back or later tests would still reach the local server.
 */
package com.velsavik.postearnmoney;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpServer;
import com.velsavik.postearnmoney.activity.MainActivity;
import com.velsavik.postearnmoney.util.DayFetchTask;
import com.velsavik.postearnmoney.util.ResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the splash, its daily reset through DayFetchTask, and DayFetchTask's rules. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** The day the time server answers: three days ago, never today's day of month. */
    private static final long ANSWERED = System.currentTimeMillis() / 1000 - 3 * 24 * 60 * 60;

    /**
     * Kept so that tearDown and the failed-fetch test can restore the JVM-wide default selector
     * that setUp replaces.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();
    private HttpServer timeServer;
    private Context context;
    private SharedPreferences dayPreferences;

    @Before
    public void setUp() throws Exception {
        TestApp.newStart();
        context = RuntimeEnvironment.getApplication();
        // The splash writes its day flag and video count to this preferences file; tests seed it
        // before a launch and read it back afterwards.
        dayPreferences = context.getSharedPreferences("SHARED_PREFERENCE_DATE", Context.MODE_PRIVATE);
        // The splash asks a fixed time server: a server on 127.0.0.1, set as the proxy, answers for it.
        timeServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same JSON body, with the timestamp in seconds as a quoted string.
        // The byte length is sent first, so the response goes out with a fixed length.
        timeServer.createContext("/", exchange -> {
            byte[] body = ("{\"timestamp\":\"" + ANSWERED + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        timeServer.start();
        // A proxy is sent the full URL and this handler ignores the path, so a request to any host
        // gets the answer above.
        ProxySelector.setDefault(ProxySelector.of(timeServer.getAddress()));
        // AsyncTasks then run on the calling thread, so the splash's fetch completes within the
        // launch and its results can be checked at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(proxies);
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        timeServer.stop(0);
    }

    private Activity launchSplash() throws Exception {
        // The package's launcher intent, as the home screen sends it, which opens the splash.
        return AppStart.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    private static String day(long millis) {
        // Gives the two-digit day of month in the default locale and time zone, the form the day
        // flag is stored under; a time on the 5th gives "05".
        return new SimpleDateFormat("dd", Locale.getDefault()).format(new Date(millis));
    }

    @Test
    public void startSetsRemoteDefaultsFetchesAndOpensMain() throws Exception {
        // The assertion below expects the default "3", so launching the splash must put the
        // defaults back over the 9 set here.
        TestApp.remoteValues("DailyVideoAdLimit", "9");
        Activity splash = launchSplash();
        assertEquals("3", FirebaseRemoteConfig.getInstance().getString("DailyVideoAdLimit"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkOffersRetryWhichAlsoStartsTheDay() throws Exception {
        dayPreferences.edit().putBoolean("yesterday", true).putInt("VIDEO_AD_COUNT", 3).apply();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The real network info is kept first so it can be restored for the retry; with none
        // active, the splash shows a snackbar instead of fetching.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = launchSplash();
        TextView retry = splash.findViewById(R.id.snackbar_action);
        assertEquals("Internet not available", ((TextView) splash.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals("Retry", retry.getText().toString());

        // The network is restored before Retry is tapped, so the retried fetch reaches the local
        // server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        TestApp.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A started day means the count is reset to 0, the answered day's flag is set, and the old
        // "yesterday" flag is removed.
        assertEquals(0, dayPreferences.getInt("VIDEO_AD_COUNT", -1));
        assertTrue(dayPreferences.getBoolean(day(ANSWERED * 1000), false));
        assertFalse(dayPreferences.contains("yesterday"));
    }

    @Test
    public void newDayClearsTheDayAndLetsTheUpdateShowAgain() throws Exception {
        // Seeds an earlier day: a flag under a key that is not the answered day, plus a count of
        // 3.
        dayPreferences.edit().putBoolean("yesterday", true).putInt("VIDEO_AD_COUNT", 3).apply();
        TestApp.signIn("ann@example.com", "120");
        TestApp.remoteValues(DialogHelperTest.UPDATE);
        TestApp.startMain();
        // The update dialog is answered with its left button before the splash runs; after the new
        // day, REMIND_ME_LATER is false and the dialog shows again on the next main start.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();

        launchSplash();
        Map<String, Object> reset = new HashMap<>();
        reset.put(day(ANSWERED * 1000), true);
        reset.put("VIDEO_AD_COUNT", 0);
        reset.put("REMIND_ME_LATER", false);
        // The whole file is compared, so any key left over, such as "yesterday", fails the test.
        assertEquals(reset, dayPreferences.getAll());

        TestApp.remoteValues(DialogHelperTest.UPDATE);
        TestApp.startMain();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameDayKeepsTheVideoCount() throws Exception {
        // The stored flag matches the answered day, so the splash treats this as the same day and
        // keeps the count.
        dayPreferences.edit().putBoolean(day(ANSWERED * 1000), true).putInt("VIDEO_AD_COUNT", 2).apply();
        launchSplash();
        assertEquals(2, dayPreferences.getInt("VIDEO_AD_COUNT", 0));
    }

    @Test
    public void dayFetchFallsBackToTodayWhenTheFetchFails() throws Exception {
        // The real selector is restored so the request goes straight to the closed port and not to
        // the local server.
        ProxySelector.setDefault(proxies);
        // Binding port 0 and then closing the socket gives a port that was just free, so the
        // connection is refused and the task fails.
        ServerSocket socket = new ServerSocket(0, 1, timeServer.getAddress().getAddress());
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/api";
        socket.close();
        // A one-element array lets the anonymous callback pass its result out, since captured
        // locals must be effectively final.
        final String[] fetched = new String[1];
        new DayFetchTask(new ResultCallback() {
            @Override
            public void onResult(String dayOfMonth) {
                fetched[0] = dayOfMonth;
            }
        }).execute(closed);
        TestApp.idle();
        // When the fetch fails, the task reports today's day of month instead of nothing.
        assertEquals(day(System.currentTimeMillis()), fetched[0]);
    }
}

/*
 * Starts the app under Robolectric the way the platform would and records the first real screen.
 * The steps run in a fixed order: providers first, then the launcher activity, then the activity
 * the splash started. Each launch idles the main looper so that posted work has run. The screen's
 * visible texts are then printed, and the decor view is drawn into a PNG.
 */
package com.velsavik.postearnmoney;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, the host here (not one of the tests: README's start command runs
 * it alone). Does what Android does at start: creates the manifest's content providers, launches the
 * launcher activity, lets the splash open the next screen; then prints that screen's texts and saves
 * a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Creates the content providers that the manifest declares, as Android does before the first activity. */
    public static void createProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Provider names come from the merged manifest of the app under test, so Robolectric
        // builds whatever the app declares.
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            // Class.forName loads each provider by its manifest name. asSubclass throws
            // ClassCastException if the class is not a ContentProvider.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
    }

    /** Launches the activity that an intent names, as Android does, and runs what it posts. */
    public static Activity launch(Intent intent) throws Exception {
        // setup() runs create, start, postCreate, resume and visible in that order before the
        // activity is returned.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Idling runs the messages posted during those callbacks, which includes any startActivity
        // that is done from a posted task.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Launches the launcher activity, then the screen the splash opens; gives that screen. */
    public static Activity launchFromLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // The splash must have started an activity by the time its looper is idle. Otherwise
        // getNextStartedActivity returns null and launch fails on getComponent.
        return launch(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void start() throws Exception {
        createProviders();
        Activity screen = launchFromLauncher();

        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The decor view must already be laid out; with a width or height of 0, createBitmap
        // throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone skips its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint. A missing hint becomes the string "null" through
            // valueOf, and the next line drops it.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!"null".equals(shown)) System.out.println(shown);
        }
        // EditText and Button are TextViews too, so field hints and button labels are printed.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

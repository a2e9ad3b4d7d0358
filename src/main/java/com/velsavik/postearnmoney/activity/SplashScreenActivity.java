/*
 * Shows an animated splash screen, then, once a network is present, loads remote config and starts
 * MainActivity after a successful fetch, finishing itself. At the same time, DayFetchTask fetches
 * today's date string, and the daily preference file is reset the first time each new date is
 * seen. If there is no network, or the fetch fails, an indefinite snackbar offers a retry that
 * reruns both steps. Crash reporting starts before anything else in onCreate.
 */
package com.velsavik.postearnmoney.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.util.DayFetchTask;
import com.velsavik.postearnmoney.util.ResultCallback;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.fabric.sdk.android.Fabric;

public class SplashScreenActivity extends AppCompatActivity {

    @BindView(R.id.coordinator_layout_splash) CoordinatorLayout coordinatorLayout;
    /**
     * Built once in onCreate and shown both at startup without a network and after a failed
     * remote-config fetch.
     */
    Snackbar snackbar;
    private FirebaseRemoteConfig remoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);

        // Must follow setContentView, because the binding looks up coordinator_layout_splash in
        // the inflated layout; the snackbar below needs that view.
        ButterKnife.bind(this);

        remoteConfig = FirebaseRemoteConfig.getInstance();

        ImageView imageView = findViewById(R.id.image_view_splash);
        Animation myAnim = AnimationUtils.loadAnimation(this,R.anim.splash_transition);
        imageView.setAnimation(myAnim);

        snackbar = Snackbar.make(coordinatorLayout, "Internet not available", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()){
                    snackbar.dismiss();
                    setupRemoteConfig();
                    checkDailyReset();
                }else{
                    showSnackbar("Internet not available");
                    Toast.makeText(SplashScreenActivity.this, "No internet available,Please try again", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Both steps start together; only the remote-config fetch decides when MainActivity opens,
        // so the daily reset can still be running when the screen changes.
        if (isNetworkAvailable()){
            setupRemoteConfig();
            checkDailyReset();
        }else {
            snackbar.show();
        }
    }

    public void checkDailyReset() {
        new DayFetchTask(new ResultCallback() {
            @Override
            public void onResult(String date) {
                Log.d("output", date);
                SharedPreferences preferences = getSharedPreferences("SHARED_PREFERENCE_DATE", Context.MODE_PRIVATE);
                // The date string itself is the key; true means this day has already been handled.
                boolean dateVal = preferences.getBoolean(date, false);
                if (!dateVal){
                    SharedPreferences.Editor editor = preferences.edit();
                    // clear removes the previous day's key and counters, so the file holds only
                    // today's marker. For example, stored "d1" and result "d2": "d2" is absent, so
                    // the file becomes d2=true, VIDEO_AD_COUNT=0, REMIND_ME_LATER=false.
                    editor.clear();
                    editor.putBoolean(date,true);
                    editor.putInt("VIDEO_AD_COUNT",0);
                    editor.putBoolean("REMIND_ME_LATER",false);
                    editor.apply();
                }
            }
        }).execute("http://www.convert-unix-time.com/api?timestamp=now");
    }

    /**
     * Each failed retry calls this again, building a new snackbar whose retry action runs the same
     * two steps.
     */
    public void showSnackbar(String message){
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNetworkAvailable()){
                    snackbar.dismiss();
                    setupRemoteConfig();
                    checkDailyReset();
                }else {
                    showSnackbar("No internet available");
                    Toast.makeText(SplashScreenActivity.this, "No internet available,Please try again", Toast.LENGTH_LONG).show();
                }
            }
        });
        snackbar.show();
    }

    /**
     * Developer mode is off, so fetchRemoteConfig keeps its 12-hour cache. Defaults are set before
     * the fetch so values exist even before activation.
     */
    public void setupRemoteConfig() {
        FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        remoteConfig.setConfigSettings(config);
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        fetchRemoteConfig();
    }

    public void fetchRemoteConfig() {

        // 12 × 60 × 60 = 43200 seconds; within that time of the last successful fetch, the fetch
        // is served from cache.
        long cacheExpiration = 12 * 60 * 60;
        boolean isDeveloperMode = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        //no caching in developer mode
        if (isDeveloperMode) {
            cacheExpiration = 0;
        }

        // Scoping the listener to this activity drops it if the activity stops before the fetch
        // completes.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // Activation makes the fetched values visible to getters before MainActivity
                    // starts reading them.
                    remoteConfig.activateFetched();
                    //starting main screen
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash screen from the task, so back from MainActivity
                    // does not return here.
                    finish();
                }else
                    snackbar.show();
            }
        });

    }

    /**
     * False when the system service is null, there is no active network, or the active network is
     * not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if(manager != null){
            networkInfo = manager.getActiveNetworkInfo();
        }
        return networkInfo != null && networkInfo.isConnected();
    }

}

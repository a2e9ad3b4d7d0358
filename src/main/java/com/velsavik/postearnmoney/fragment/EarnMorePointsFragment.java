/*
 * Lets the signed-in user watch rewarded video ads for random points, within a daily quota.
 * onCreateView reads the quota and point range from remote config, starts loading an ad, and
 * checks the count of ads already shown, which is kept in shared preferences. The button asks
 * DayFetchTask for the current day and shows an ad only if one is ready, that day's flag is set
 * and quota remains. The ad SDK then calls the listener methods here: a completed video adds a
 * random amount to the user's totalPoints, and every close or failure loads the next ad.
 */
package com.velsavik.postearnmoney.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.appmediation.sdk.AMRewardedVideo;
import com.appmediation.sdk.listeners.AMRewardedListener;
import com.appmediation.sdk.models.AMError;
import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.util.DayFetchTask;
import com.velsavik.postearnmoney.util.DialogHelper;
import com.velsavik.postearnmoney.util.ResultCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Random;

public class EarnMorePointsFragment extends BaseFragment implements AMRewardedListener {

    /**
     * Set in onAttach and used for preferences and dialogs, including from ad callbacks after the
     * view exists.
     */
    Context context;

    /**
     * Defaults only; onCreateView replaces the quota and the point range with remote config
     * values.
     */
    int dailyAdLimit=3;

    int maxRandomPoints=20;
    int minRandomPoints=3;

    @BindView(R.id.button_watch_video_ad)
    Button buttonWatchVideoAd;


    @BindView(R.id.text_view_quota)
    TextView textViewQuota;


    FirebaseRemoteConfig remoteConfig;

    public static EarnMorePointsFragment newInstance(){
        return new EarnMorePointsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_earn_more_points,container,false);

        ButterKnife.bind(this,view);

        setActionBarHidden(false);
        setTitle(getString(R.string.earn_more_zone));

        remoteConfig= FirebaseRemoteConfig.getInstance();


        // Remote config returns strings, so each value is parsed into an int here before any quota
        // check or point draw uses it.
        dailyAdLimit= Integer.valueOf(remoteConfig.getString("DailyVideoAdLimit"));
        minRandomPoints= Integer.valueOf(remoteConfig.getString("MinRandomPoints"));
        maxRandomPoints= Integer.valueOf(remoteConfig.getString("MaxRandomPoints"));

        //Load ad
        AMRewardedVideo.load(getActivity());

        //SharedPreference to store the No of add per day.
        final SharedPreferences sharedPreferences=context.getSharedPreferences("SHARED_PREFERENCE_DATE",Context.MODE_PRIVATE);
        // Count of ads already shown; with a quota of 3 and a count of 1 the text reads "remaining
        // quota is 2".
        final int videoAdCount=sharedPreferences.getInt("VIDEO_AD_COUNT",0);

        // Only while quota remains does the fragment wait for an ad and register as its listener.
        // The progress dialog closes in onLoaded or onFailed. Otherwise the limit dialog shows and
        // no listener is set.
        if(videoAdCount<dailyAdLimit) {
            showProgressDialog("Please wait loading Earn more zone...");
            textViewQuota.setText("Your remaining quota is "+(dailyAdLimit - videoAdCount));
            AMRewardedVideo.setListener(this);
        }
        else{
            DialogHelper.showDialog(context,"Daily Limit Over!!","You have reached your daily quota of "+
                    dailyAdLimit + " ads, Now You can watch new ads on next day.",context.getResources().getDrawable(R.drawable.ic_dialog_error));
        }

        buttonWatchVideoAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The day string from DayFetchTask is used as a preference key, and its boolean
                // value decides whether ads may be shown that day.
                new DayFetchTask(new ResultCallback() {
                    @Override
                    public void onResult(String day) {
                        boolean todaysOperation=sharedPreferences.getBoolean(day,false);
                        // Read again at click time, because earlier clicks have raised it since
                        // onCreateView.
                        int videoAdCount=sharedPreferences.getInt("VIDEO_AD_COUNT",0);

                        // All three conditions must hold. If the ad is not ready or the day flag
                        // is false while quota remains, the click has no visible effect.
                        if(AMRewardedVideo.isReady() && todaysOperation && videoAdCount<dailyAdLimit){
                            AMRewardedVideo.show(getActivity());
                            // Uses the count before this show minus one; count 2 with limit 3
                            // shows 0.
                            textViewQuota.setText("Your remaining quota is "+(dailyAdLimit - videoAdCount -1));

                            SharedPreferences.Editor editor=sharedPreferences.edit();
                            // The count rises when the ad is shown, not when it completes, so a
                            // closed or unfinished video still uses up quota.
                            editor.putInt("VIDEO_AD_COUNT",(videoAdCount+1));
                            editor.apply();
                        }  else if(videoAdCount>=dailyAdLimit){
                            DialogHelper.showDialog(context,"Daily Limit Over!!","You have reached your daily quota of "+
                                    dailyAdLimit + " ads, Now You can watch new ads on next day.",context.getResources().getDrawable(R.drawable.ic_dialog_error));

                        }
                    }
                }).execute("http://www.convert-unix-time.com/api?timestamp=now");
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ad callbacks from reaching this fragment once its views are gone.
        AMRewardedVideo.setListener(null);
    }

    /**
     * Returns a uniform value from min to max inclusive: with min 3 and max 20, nextInt(18) gives
     * 0 to 17, and adding 3 gives 3 to 20. Max must not be below min, because nextInt throws on a
     * non-positive bound.
     */
    private int generateRandomPoints(){
        int differenceBetweenMinAndMaxRandomPoints=maxRandomPoints-minRandomPoints;

        Random rand = new Random();
        return rand.nextInt(differenceBetweenMinAndMaxRandomPoints + 1) + minRandomPoints;
    }

    //add the points to the total of the current user
    public void addPoints(final int randomPoints){
        FirebaseUser user= FirebaseAuth.getInstance().getCurrentUser();
        if(user!=null) {
            String userId= user.getUid();

            // totalPoints is stored as a string, so it is read as a String, parsed, summed and
            // written back as a string.
            final DatabaseReference reference= FirebaseDatabase.getInstance().getReference().child("Users").child(userId).child("totalPoints");
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String totalPoints = dataSnapshot.getValue(String.class);
                    int points = randomPoints;
                    try {
                        // A missing or non-numeric stored value makes parsing throw, and the total
                        // becomes just the new points; e.g. stored null and 7 earned gives "7".
                        points = Integer.valueOf(totalPoints) + randomPoints;
                    } catch (NumberFormatException ne) {

                    }
                    reference.setValue(String.valueOf(points));

                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    @Override
    public void onClicked() {
        Log.d("AMRewardedVideo", "onClicked");
    }

    @Override
    public void onClosed() {
        Log.d("AMRewardedVideo", "onClosed");
        // Starts loading the next ad so that a later click can find one ready.
        AMRewardedVideo.load(getActivity());
    }

    @Override
    public void onCompleted(String currencyName, String currencyAmount) {
        Log.d("AMRewardedVideo", "onCompleted");

        // The amount comes from the remote config range, not from currencyAmount; currencyName
        // only labels it in the dialog.
        int points=generateRandomPoints();
        addPoints(points);
        AMRewardedVideo.load(getActivity());
        DialogHelper.showDialog(context,"Congratulations","Congratulations! You have earned "+points+" "+currencyName,context.getResources().getDrawable(R.drawable.ic_dialog_coin));
    }

    @Override
    public void onFailed(AMError error) {
        Log.d("AMRewardedVideo", "onFailed");
        hideProgressDialog();
        // Retries loading after a failure so that a later click can still succeed.
        AMRewardedVideo.load(getActivity());
        DialogHelper.showDialog(context,"Oops!","Sorry no video available currently, Please try after some time.",context.getResources().getDrawable(R.drawable.ic_dialog_error));

    }

    @Override
    public void onLoaded(String adName, String session) {
        Log.d("AMRewardedVideo", "onLoaded");
        // Ends the wait started in onCreateView when quota remained.
        hideProgressDialog();
    }

    @Override
    public void onShowed() {
        Log.d("AMRewardedVideo", "onShowed");
    }
}

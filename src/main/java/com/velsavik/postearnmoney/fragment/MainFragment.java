/*
 * Shows the home screen: one tab per child of the Category node, each backed by a PostFragment,
 * plus interstitial ads. onCreateView binds views, processes any invitation link, reads two
 * thresholds from Remote Config and may schedule a rating prompt. onViewCreated then opens the
 * database and starts a live category listener. Ads are offered after a set number of page
 * selections or whenever a PostFragment asks. onDestroyView cancels the pending prompt and removes
 * the category listener.
 */
package com.velsavik.postearnmoney.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.adapter.TitledPagerAdapter;
import com.velsavik.postearnmoney.model.Category;
import com.velsavik.postearnmoney.util.AdManager;
import com.velsavik.postearnmoney.util.CustomDialog;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as the InterstitialAdListener of every PostFragment it creates, routing their requests to
 * the shared AdManager.
 */
public class MainFragment extends BaseFragment implements PostFragment.InterstitialAdListener {

    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.gif_view_main)
    GifImageView mProgressBar;
    TitledPagerAdapter pagerAdapter;
    Context context;
    AdManager adManager;
    /**
     * Counts page selections since the last ad offer; reset to 0 each time an ad is offered.
     */
    int pageSwitchCount = 0;
    /**
     * The defaults for this and viewPagerSwipeCount are replaced in onCreateView by Remote Config
     * values.
     */
    int rateApplicationCount = 5;
    int viewPagerSwipeCount = 5;
    FirebaseRemoteConfig remoteConfig;
    private FirebaseDatabase database;
    /**
     * Kept so onDestroyView can remove the same listener instance.
     */
    private ValueEventListener categoryListener;
    /**
     * Bound to the looper of the thread that constructs the fragment; onDestroyView clears its
     * pending callbacks.
     */
    private final Handler ratingHandler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, mainView);
        setActionBarHidden(false);
        handleInvitationLink();
        setTitle(getString(R.string.app_name));
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // A Remote Config value that is not numeric throws NumberFormatException here.
        rateApplicationCount = Integer.valueOf(remoteConfig.getString("RateApplicationCount"));
        viewPagerSwipeCount = Integer.valueOf(remoteConfig.getString("ViewPagerSwipeCount"));
        // Must run after the thresholds are read, because it compares against
        // rateApplicationCount.
        showRatingDialogIfNeeded();
        adManager = new AdManager();
        adManager.initialize(getActivity());
        return mainView;
    }

    /**
     * The database handle is created here. Invitation-link callbacks arrive asynchronously after
     * this, so they also find it set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        database = FirebaseDatabase.getInstance();
        loadCategories();
    }

    /**
     * Reads POST_COUNT and IS_APP_RATED and, when the count has reached rateApplicationCount and
     * the app is unrated, shows a prompt 5 seconds later. Example: threshold 5 with POST_COUNT 7
     * shows it. "Remind me later" resets the count to 0, so the prompt waits until POST_COUNT
     * reaches 5 again; "Rate Now" sets the flag and stops further prompts.
     */
    public void showRatingDialogIfNeeded() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final int postCount = sharedPreferences.getInt("POST_COUNT", 0);
        boolean isAppRated = sharedPreferences.getBoolean("IS_APP_RATED", false);
        // Greets with the name saved at sign-in, falling back to the app name.
        final String profileName = sharedPreferences.getString("PROFILE_NAME", getResources().getString(R.string.app_name));

        if (postCount >= rateApplicationCount && !isAppRated) {
            ratingHandler.postDelayed(new Runnable() {

                public void run() {
                    final CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    builder.setImage(context.getResources().getDrawable(R.drawable.ic_rating_star));
                    builder.setTitle("Please Rate Us");
                    builder.setMessage("Hi, " + profileName + " if you enjoy using Post And Earn, please take a moment to rate & review on play store. Thanks for your support!");
                    builder.setLeftButton("Remind me later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                            editor.putInt("POST_COUNT", 0);
                            editor.putBoolean("IS_APP_RATED", false);
                            editor.apply();
                        }
                    });

                    builder.setRightButton("Rate Now", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                            editor.putBoolean("IS_APP_RATED", true);
                            editor.apply();
                            // Tries the market URI first and falls back to the web page when no
                            // activity can handle it.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.velsavik.postearnmoney")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.velsavik.postearnmoney")));
                            }
                        }
                    });
                    builder.build();
                    builder.show();
                }
            }, 5000L);
        }

    }

    /**
     * Registers a persistent listener on Category. Every change rebuilds the adapter's fragment
     * list from scratch, sets it on the pager again and returns to the first tab. Without an
     * attached activity no listener is registered, but the page listener is still added.
     */
    public void loadCategories() {
        if (getActivity() != null) {
            pagerAdapter = new TitledPagerAdapter(getChildFragmentManager());
            categoryListener = database.getReference().child("Category").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Clearing first keeps tabs from doubling when the node changes after the
                    // first load.
                    pagerAdapter.clearFragments();
                    // Hidden on the first snapshot and never shown again.
                    mProgressBar.setVisibility(View.GONE);
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        if (snapshot != null) {
                            // Every child must map to a Category; a null mapping throws
                            // NullPointerException.
                            String categoryName = Objects.requireNonNull(snapshot.getValue(Category.class)).getCategoryName();
                            PostFragment postFragment = PostFragment.newInstance(categoryName,
                                    Objects.requireNonNull(snapshot.getValue(Category.class)).getCategoryId());
                            // Lets each PostFragment report ad requests back through
                            // showInterstitialAd.
                            postFragment.setListener(MainFragment.this);
                            pagerAdapter.addFragment(postFragment, categoryName);
                        }
                    }
                    mViewPager.setAdapter(pagerAdapter);
                    mTabLayout.setupWithViewPager(mViewPager);
                    mViewPager.setCurrentItem(0);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        registerPageChangeListener();
    }

    /**
     * Counts only completed selections, not scroll progress. Example: with viewPagerSwipeCount 5,
     * the fifth selection resets the counter to 0 and offers an ad, and the tenth offers the next
     * one.
     */
    public void registerPageChangeListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageSwitchCount++;

                // Show an interstitial after every viewPagerSwipeCount page changes
                if (pageSwitchCount >= viewPagerSwipeCount) {
                    pageSwitchCount = 0;
                    // The counter resets whether or not an ad is actually shown.
                    adManager.showIfReady(getActivity());
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Reads a pending invitation link from the launching intent. For a signed-in user whose link
     * carries invitedby, it reads Users/<uid>/invitedBy and then the inviter's totalPoints before
     * writing both.
     */
    public void handleInvitationLink() {
        if (getActivity() != null) {
            FirebaseDynamicLinks.getInstance().getDynamicLink(getActivity().getIntent())
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData data) {
                            processDynamicLink(data);
                        }

                        public void processDynamicLink(PendingDynamicLinkData pendingDynamicLinkData) {
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                            }

                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                            // getBooleanQueryParameter is true when the parameter is present with
                            // any value other than "false" or "0"; the actual value is then read
                            // as the inviter id.
                            if (user != null && deepLink != null && deepLink.getBooleanQueryParameter("invitedby", false)) {
                                final String inviterId = deepLink.getQueryParameter("invitedby");
                                final DatabaseReference totalPointsReference = database.getReference()
                                        .child("Users")
                                        .child(inviterId)
                                        .child("totalPoints");
                                final DatabaseReference invitedByReference = database.getReference()
                                        .child("Users")
                                        .child(user.getUid())
                                        .child("invitedBy");
                                // Credit an existing inviter with 50 points, once for each user, unless the user invited themselves
                                invitedByReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot invitedBy) {
                                        if (invitedBy.getValue(String.class) != null) {
                                            return;
                                        }
                                        totalPointsReference
                                                .addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        // totalPoints is stored as a string; when it is
                                                        // missing, nothing is credited and invitedBy stays
                                                        // unset.
                                                        if (dataSnapshot.getValue(String.class) == null) {
                                                            return;
                                                        }
                                                        // Example: a stored "120" becomes 170 and is written
                                                        // back as "170". A non-numeric stored value throws
                                                        // NumberFormatException.
                                                        int totalPoints = Integer.valueOf(dataSnapshot.getValue(String.class)) + 50;
                                                        // The self-invite check comes after both reads, so a
                                                        // user's own link reads twice but writes nothing.
                                                        if (!inviterId.equals(user.getUid())) {
                                                            invitedByReference.setValue(inviterId);
                                                            totalPointsReference.setValue(String.valueOf(totalPoints));
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }

                        }
                    });
        }
    }

    /**
     * Cancels a pending rating prompt so it cannot run after the view is gone, and detaches the
     * category listener so later snapshots no longer touch the unbound pager.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ratingHandler.removeCallbacksAndMessages(null);
        database.getReference().child("Category").removeEventListener(categoryListener);
    }

    /**
     * Requests from a PostFragment bypass the swipe counter entirely.
     */
    @Override
    public void showInterstitialAd() {
        adManager.showIfReady(getActivity());
    }
}

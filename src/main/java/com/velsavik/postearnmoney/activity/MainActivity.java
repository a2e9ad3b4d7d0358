/*
 * Switches the screen between a login flow and the signed-in main screen, driven by Firebase
 * sign-in state, inside a navigation drawer layout. onCreate prepares the consent prompt, ad
 * banner, toolbar and drawer toggle, then registers an auth listener that swaps in LoginFragment
 * whenever no user is signed in; an already signed-in user goes straight to showMainScreen.
 * LoginFragment reports back through onProfileSaved, which stores the messaging token, empties the
 * back stack and shows the main screen. While signed in, a database listener keeps the toolbar
 * points text current. The auth and points listeners are detached in onDestroy, and the
 * connectivity receiver lives only from onResume to onPause.
 */
package com.velsavik.postearnmoney.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appmediation.sdk.AMBanner;
import com.appmediation.sdk.AMSDK;
import com.appmediation.sdk.listeners.AMBannerListener;
import com.appmediation.sdk.listeners.GdprDialogListener;
import com.appmediation.sdk.models.AMError;
import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.fragment.BaseFragment;
import com.velsavik.postearnmoney.fragment.DrawerFragment;
import com.velsavik.postearnmoney.fragment.LoginFragment;
import com.velsavik.postearnmoney.fragment.MainFragment;
import com.velsavik.postearnmoney.receiver.ConnectivityReceiver;
import com.velsavik.postearnmoney.util.DialogHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

public class MainActivity extends AppCompatActivity implements LoginFragment.ProfileSavedListener, BaseFragment.DrawerLockListener {

    //declaring variables
    private DrawerLayout drawer;
    /**
     * Links the toolbar home button to the drawer; onOptionsItemSelected passes menu clicks
     * through it first.
     */
    private ActionBarDrawerToggle drawerToggle;
    FirebaseAuth auth;
    private TextView pointsView;
    FirebaseDatabase database;
    /**
     * Last totalPoints value read from the database, kept as a String because it is read with
     * getValue(String.class).
     */
    String userPoints;
    /**
     * A new instance is made on every onResume and unregistered in the matching onPause.
     */
    BroadcastReceiver connectivityReceiver;
    LinearLayout bannerContainer;
    FirebaseAuth.AuthStateListener authStateListener;
    /**
     * Null until loadTotalPoints runs with a signed-in user; onDestroy and loadTotalPoints test it
     * before detaching pointsListener.
     */
    DatabaseReference pointsReference;
    ValueEventListener pointsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        checkGdprConsent();

        bannerContainer = findViewById(R.id.banner_container);
        AMSDK.init(this, "3808064a-84bc-4024-990d-d504ae0c76aa");
        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();

        // The banner fills banner_container; the listener below only logs failures, and the other
        // callbacks do nothing.
        AMBanner.showInView(this,R.id.banner_container);
        AMBanner.setListener(new AMBannerListener() {
            @Override
            public void onLoaded() {
                //Ad is ready to show
            }

            @Override
            public void onShowed() {
                //Ad is shown
            }

            @Override
            public void onFailed(AMError error) {
                Log.d("AMBanner",error.toString());
            }

            @Override
            public void onClicked() {
                //Ad was clicked
            }
        });

        drawer = findViewById(R.id.drawer);

        Toolbar toolbar = findViewById(R.id.toolbar_main_activity);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        if ( getSupportActionBar() != null ) {
            // setupDrawerToggle runs next and turns home-as-up back on, so this false setting does
            // not last.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // Must come after the drawer lookup and setSupportActionBar, because the toggle uses both
        // the drawer and the action bar.
        setupDrawerToggle();
        hideActionBarShadow();
        initDrawerFragment();


        // Firebase calls this once when it is registered and again on each sign-in change; it acts
        // only when nobody is signed in. The signed-in case is handled by the check after
        // registration.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                if (firebaseAuth.getCurrentUser() == null) {
                    LoginFragment loginFragment = LoginFragment.newInstance();
                    loginFragment.setListener((LoginFragment.ProfileSavedListener) MainActivity.this);
                    // Keeps the drawer shut while the login screen is up; showMainScreen unlocks
                    // it.
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    // commitAllowingStateLoss keeps the transaction from throwing if the callback
                    // arrives after the activity state has been saved.
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_container, loginFragment)
                            .addToBackStack(loginFragment.getClass().getName())
                            .commitAllowingStateLoss();
                }
            }
        };
        auth.addAuthStateListener(authStateListener);

        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        if (currentUser != null){
            showMainScreen();
        }
    }

    public void checkGdprConsent() {
        if (!AMSDK.wasConsentSet(this)) {
            AMSDK.showGdprNotice(this, new GdprDialogListener() {
                @Override
                public void onCancelled() {
                    //if you need to know that user clicked back button
                }

                @Override
                public void onOptionSelected(boolean consent) {
                    AMSDK.setGdprConsent(MainActivity.this, consent);
                }
            });
        }

    }

    @Override
    protected void onResume() {
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        auth.removeAuthStateListener(authStateListener);
        if (pointsReference != null) pointsReference.removeEventListener(pointsListener);
        super.onDestroy();
    }

    public void hideActionBarShadow(){
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null){
            actionBar.setElevation(0);
        }
    }

    /**
     * Watches Users/{uid}/totalPoints and writes each new value into the toolbar, e.g. uid "abc"
     * reads Users/abc/totalPoints. Does nothing when no user is signed in.
     */
    public void loadTotalPoints() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // A listener left from an earlier sign-in on this screen stops first.
            if (pointsReference != null) pointsReference.removeEventListener(pointsListener);
            pointsReference = database.getReference().child("Users").child(user.getUid()).child("totalPoints");
            pointsListener = pointsReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A missing node yields null, which TextView.setText shows as empty text.
                    userPoints = dataSnapshot.getValue(String.class);
                    // The view is looked up on every change; it sits in this activity's toolbar
                    // layout.
                    pointsView = findViewById(R.id.text_view_toolbar_amount);
                    pointsView.setText(userPoints);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Cancellation only shows a toast; the listener is not re-attached here.
                    Toast.makeText(MainActivity.this, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Creates a BaseFragment only to register this activity as its lock listener; that fragment is
     * not placed in any container here.
     */
    public void initDrawerFragment(){
        BaseFragment baseFragment = new BaseFragment();
        baseFragment.setListener(this);
    }


    //this function preapares toggle button for drawer
    public void setupDrawerToggle(){
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.open, R.string.close);
        drawerToggle.getDrawerArrowDrawable().setColor( Color.WHITE );
        drawer.addDrawerListener(drawerToggle);
        // Locked closed from the start; showMainScreen is the only place that unlocks it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Makes the toggle icon match whether the drawer is open right now.
        drawerToggle.syncState();

        if ( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the toggle consumed the home button, which opens or closes the drawer.
        if ( drawerToggle.onOptionsItemSelected(item) ) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back order is: close an open drawer, otherwise pop the back stack if more than one entry
        // remains, otherwise finish. The bottom entry is the main or login screen, so back never
        // empties the container. After onProfileSaved the stack holds only the main entry (count
        // 1), so back finishes.
        if (drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawers();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onProfileSaved() {
        // Code for storing FCM TokenId in Firebase for FCM.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser != null){
            // Writes the instance token to Users/{uid}/userTokenId.
            FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid()).child("userTokenId").setValue(FirebaseInstanceId.getInstance().getToken());
        }

        // The count is read before popping. Each popBackStack call queues removal of the top
        // entry, so count calls empty the stack; for example, count 1 (login) becomes 0. These
        // pops are queued before showMainScreen's commits and run first.
        int count = getSupportFragmentManager().getBackStackEntryCount();

        for (int i = 0; i < count; i++) {
            getSupportFragmentManager().popBackStack();
        }
        showMainScreen();
    }

    /**
     * Puts DrawerFragment in drawer_container and MainFragment in main_container, starts the
     * points listener, unlocks the drawer and runs the remote dialog check. It runs on startup for
     * a signed-in user and after every saved profile.
     */
    public void showMainScreen(){
        //creating  fragment object
        final DrawerFragment drawerFragment = DrawerFragment.newInstance();

        //replacing container with drawer fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_container, drawerFragment).commitAllowingStateLoss();
        // The listener is set right after the commit is queued; DrawerFragment uses it to close
        // the drawer.
        drawerFragment.setDrawerListener(new DrawerFragment.DrawerCloseListener() {
            @Override
            public void onDrawerClosed(boolean close) {
                drawer.closeDrawers();
            }
        });

        loadTotalPoints();
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // MainFragment goes on the back stack, so it becomes the bottom entry that onBackPressed
        // counts.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, MainFragment.newInstance())
                .addToBackStack(MainFragment.class.getName()).commitAllowingStateLoss();

        DialogHelper.checkRemoteDialog(this);
    }

    /**
     * Drawer lock is set directly in this activity, so this callback does nothing.
     */
    @Override
    public void onDrawerLockChanged(final boolean locked) {

    }
}

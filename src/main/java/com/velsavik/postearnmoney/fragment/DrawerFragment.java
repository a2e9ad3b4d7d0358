/*
 * Side navigation drawer: it shows the signed-in user's saved name and round photo, builds its
 * menu from a JSON asset, and routes each selected menu id to a screen, a contact email or a
 * logout confirmation. Every selection is counted, and once the count reaches the remote config
 * value "DrawerClickCount" an interstitial ad is offered and the count restarts. Most choices trim
 * the back stack to one entry, ask the DrawerCloseListener to close the drawer and then push the
 * new screen into the main container. setDrawerListener must be called before any item is
 * selected, because each branch calls the listener directly.
 */
package com.velsavik.postearnmoney.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.adapter.DrawerAdapter;
import com.velsavik.postearnmoney.model.DrawerTitles;
import com.velsavik.postearnmoney.util.AdManager;
import com.velsavik.postearnmoney.util.AssetReader;
import com.velsavik.postearnmoney.util.CircleTransform;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DrawerFragment extends BaseFragment {

    /**
     * Selections since the last ad attempt; onDrawerItemSelected increments it and the item click
     * listener resets it.
     */
    int clickCount = 0;
    ImageView headerImage;
    TextView headerText;
    DrawerCloseListener drawerListener;
    /**
     * Built once per view and reused by the logout item, which sets its buttons again on every
     * selection.
     */
    AlertDialog.Builder drawerDialogBuilder;
    Activity activity;
    FirebaseRemoteConfig remoteConfig;


    public void setDrawerListener(DrawerCloseListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public static DrawerFragment newInstance() {
        return new DrawerFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        headerImage = view.findViewById(R.id.image_drawer_header);
        headerText = view.findViewById(R.id.text_drawer_header);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // One ad manager per created view, captured by the item click listener below.
        final AdManager adManager = new AdManager();
        adManager.initialize(getActivity());

        if (getActivity() != null) {
            drawerDialogBuilder = new AlertDialog.Builder(getActivity());
        }
        drawerDialogBuilder.setMessage(R.string.sure_logout).setTitle(R.string.logout);



        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser != null && getContext() != null) {
            // The same preferences file is wiped on logout, so the header then falls back to the
            // app name.
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
            String name = sharedPreferences.getString("PROFILE_NAME", getResources().getString(R.string.app_name));
            headerText.setText(name);

            if (firebaseUser.getPhotoUrl() != null) {
                // The photo is loaded asynchronously, shown round by CircleTransform, with a round
                // placeholder until it arrives.
                Picasso.get().load(firebaseUser.getPhotoUrl()).placeholder(R.drawable.round_profile).transform(new CircleTransform()).into(headerImage);
            }
        }

        RecyclerView recyclerView = view.findViewById(R.id.drawer_recycler);
        AssetReader assetReader = new AssetReader(this.getContext());
        String string = assetReader.readAsset("drawer_title.json");
        Gson gson = new Gson();
        // The TypeToken keeps the list's element type so Gson builds DrawerTitles objects rather
        // than maps.
        List<DrawerTitles> drawerTitles = gson.fromJson(string, new TypeToken<List<DrawerTitles>>() {
        }.getType());
        DrawerAdapter drawerAdapter = new DrawerAdapter(drawerTitles);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(drawerAdapter);

        drawerAdapter.setListener(new DrawerAdapter.DrawerItemListener() {
            @Override
            public void onItemClick(DrawerTitles title) {
                // The selection is handled first because it increments clickCount; with a remote
                // value of "3", clicks one and two do nothing extra, and the third makes the count
                // 3, resets it to 0 and shows the ad if one is ready.
                onDrawerItemSelected(title.getId());
                // Integer.valueOf throws NumberFormatException when the remote string is not a
                // plain integer.
                int clickCountValue = Integer.valueOf(remoteConfig.getString("DrawerClickCount"));
                if (clickCount >= clickCountValue) {
                    clickCount = 0;
                    adManager.showIfReady(getActivity());
                }
            }
        });

        return view;
    }

    /**
     * Handles a selected drawer menu item: clears the back stack,
     * closes the navigation drawer and opens the matching screen.
     *
     * @param id: Unique id of the menu.
     */
    public void onDrawerItemSelected(int id) {
        // Counted for every id, including ids that match no branch below.
        clickCount++;
        // Logout: the drawer closes first, then a confirmation dialog decides whether anything
        // else happens.
        if (id == 12) {
            drawerListener.onDrawerClosed(true);


            drawerDialogBuilder.setPositiveButton(getString(R.string.logout), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming signs out, clears every saved preference and empties the whole
                    // back stack.
                    FirebaseAuth.getInstance().signOut();
                    if (getContext() != null) {
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.clear();
                        editor.apply();
                    }
                    popBackStack(0);
                }
            });
            drawerDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            drawerDialogBuilder.show();
        } else if (id == 3) {
            // Trimming to one entry before the push keeps the stack at that first entry plus the
            // newly opened screen, however many menu items were chosen before.
            popBackStack(1);
            drawerListener.onDrawerClosed(true);
            replaceFragment(R.id.main_container, NewPostFragment.newInstance(0));
        } else if (id == 6) {
            popBackStack(1);
            drawerListener.onDrawerClosed(true);
            replaceFragment(R.id.main_container, InviteAndEarnFragment.newInstance());
        } else if (id == 10) {
            popBackStack(1);
            drawerListener.onDrawerClosed(true);
            sendContactEmail();
        } else if (id == 9) {
            popBackStack(1);
            drawerListener.onDrawerClosed(true);
            replaceFragment(R.id.main_container, HelpFragment.newInstance());
        } else if (id == 5) {
            popBackStack(1);
            drawerListener.onDrawerClosed(true);
            replaceFragment(R.id.main_container, PaymentFragment.newInstance());
        } else if (id == 2) {
            popBackStack(1);
            drawerListener.onDrawerClosed(true);
            replaceFragment(R.id.main_container, ProfileFragment.newInstance());
        } else if (id == 1) {
            // Home trims the stack back to its first entry and closes the drawer without pushing
            // anything.
            popBackStack(1);
            drawerListener.onDrawerClosed(true);
        } else if (id == 4) {
            popBackStack(1);
            drawerListener.onDrawerClosed(true);
            replaceFragment(R.id.main_container, MyPostFragment.newInstance());
        } else if (id == 8) {
            popBackStack(1);
            drawerListener.onDrawerClosed(true);
            replaceFragment(R.id.main_container, SettingFragment.newInstance());
        } else if (id == 11) {
            popBackStack(1);
            drawerListener.onDrawerClosed(true);
            replaceFragment(R.id.main_container, EarnMorePointsFragment.newInstance());
        }
    }

    /**
     * Notified to close the navigation drawer after
     * the user selects an item from it.
     */

    public interface DrawerCloseListener {
        void onDrawerClosed(boolean close);
    }

    public void sendContactEmail() {
        String emailId = "support@app.example";
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject is
        // prefilled.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailId, null));
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact Us");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent emailIntent = Intent.createChooser(sendIntent, "Contact Us Using Email");
        // NEW_TASK is set on the chooser intent too, since that is the intent actually started.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(emailIntent);
    }

}

/*
 * Builds a short invite link that carries the signed-in user's id and lets the user share it
 * through a chooser, a fixed messaging app or the default SMS app. The link is made lazily. The
 * first tap on any of the three views records the wanted action and calls createDynamicLink, whose
 * success callback stores the link, sets linkReady and performs that action. Later taps share the
 * stored link at once. On failure all pending actions are dropped and the error message is shown
 * as a toast.
 */
package com.velsavik.postearnmoney.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velsavik.postearnmoney.R;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class InviteAndEarnFragment extends BaseFragment {

    @BindView(R.id.text_view_dynamic_url)
    TextView textViewDynamicUrl;

    @BindView(R.id.image_view_share_message)
    ImageView imageViewShareMessage;

    @BindView(R.id.image_view_share_whatsapp)
    ImageView imageViewShareWhatsApp;

    /**
     * The share methods read this and need it set, so they run only after linkReady is true.
     */
    Uri dynamicLink;

    /**
     * Set only in the success callback and never reset here, so once it is true, taps skip link
     * creation.
     */
    boolean linkReady = false;

    /**
     * Record which share was asked for before the link existed; the tap handlers set them and the
     * success callback reads them.
     */
    boolean pendingCopy = false;
    boolean pendingWhatsApp = false;
    boolean pendingMessage = false;

    String inviterUid;

    FirebaseRemoteConfig remoteConfig;

    public static InviteAndEarnFragment newInstance() {
        return new InviteAndEarnFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_and_earn, container, false);
        ButterKnife.bind(this, view);


        remoteConfig = FirebaseRemoteConfig.getInstance();

        setActionBarHidden(false);
        setTitle(getString(R.string.invite_and_earn));

        textViewDynamicUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap made while the link does not yet exist sets its flag and starts another
                // build with its own progress dialog.
                if (!linkReady) {
                    pendingCopy = true;
                    createDynamicLink();
                } else {
                    shareLink();
                }

            }
        });

        imageViewShareWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!linkReady) {
                    pendingWhatsApp = true;
                    createDynamicLink();
                } else {
                    shareWhatsApp();
                }
            }
        });

        imageViewShareMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!linkReady) {
                    pendingMessage = true;
                    createDynamicLink();
                } else {
                    shareBySms();
                }
            }
        });


        return view;
    }

    private void createDynamicLink() {
        showProgressDialog(getString(R.string.wait_generating_dynamic));

        //get current user id if not null
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // With no signed-in user, inviterUid keeps its earlier value, which is null on first
            // use.
            inviterUid = user.getUid();
        }


        // The store link gets an invitedby query parameter holding the user's id, so the id
        // travels inside the short link; the Android parameters and social tags shape how the link
        // opens and previews.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://play.google.com/store/apps/details?id=com.velsavik.postearnmoney").buildUpon().
                        appendQueryParameter("invitedby", inviterUid).build())
                .setDynamicLinkDomain("invite.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.velsavik.postearnmoney")
                        .setMinimumVersion(1)
                        .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle("Post And Earn")
                        .setDescription("Post and Earn Unlimited money with this app.")
                        .setImageUrl(Uri.parse("https://images.example/icon_512.png"))
                        .build())
                .buildShortDynamicLink().addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
            @Override
            public void onSuccess(ShortDynamicLink o) {
                handleShortLink(o);
            }

            public void handleShortLink(ShortDynamicLink result) {
                dynamicLink = result.getShortLink();

                linkReady = true;

                hideProgressDialog();

                // Only the first set flag in this order is served: copy, then the fixed app, then
                // SMS. If both copy and SMS were tapped before the link arrived, only the chooser
                // opens.
                if (pendingCopy) {
                    shareLink();
                } else if (pendingWhatsApp) {
                    shareWhatsApp();
                } else if (pendingMessage) {
                    shareBySms();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Drops every pending request; linkReady stays false, so the next tap starts a new
                // build.
                pendingCopy = pendingWhatsApp = pendingMessage = false;
                hideProgressDialog();
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void shareLink() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, dynamicLink.toString());
        sharingIntent.setType("text/plain");
        // Without an attached activity the share is skipped with no message.
        if (getActivity() != null) {
            getActivity().startActivity(Intent.createChooser(sharingIntent, "Share Your link using below options"));
        }
    }

    public void shareWhatsApp() {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Restricting the intent to one package makes startActivity throw
        // ActivityNotFoundException when that app is absent, and the catch below turns this into a
        // toast.
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, dynamicLink.toString());

        try {
            if (getActivity() != null) {
                getActivity().startActivity(sendIntent);
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "WhatsApp have not been installed.", Toast.LENGTH_SHORT).show();
        }

    }

    public void shareBySms() {
        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getContext());
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, dynamicLink.toString());

        // When no default SMS app is reported, the intent stays unrestricted, so any app that
        // accepts plain text can handle it.
        if (defaultSmsPackageName != null) {
            sendIntent.setPackage(defaultSmsPackageName);
        }
        try {
            if (getActivity() != null) {
                getActivity().startActivity(sendIntent);
            }
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "You Do not have default messaging app", Toast.LENGTH_SHORT).show();
        }
    }

}

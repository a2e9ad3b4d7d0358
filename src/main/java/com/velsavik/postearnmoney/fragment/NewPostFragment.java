/*
 * Lets a signed-in user write a text post, pick a category and pay for it with points kept in the
 * Realtime Database. onCreateView reads the per-post cost from Remote Config, keeps a live
 * listener on the "Category" node that refills the spinner, and wires the submit button. On
 * submit, the user's totalPoints string is read once and reduced by the cost, and the post is
 * pushed under "Post/<categoryName>". Only after that write succeeds is a copy stored in Firestore
 * under the user's own collection. categoryId and categoryName are shared state: the spinner
 * listener sets them and the submit handler reads them.
 */
package com.velsavik.postearnmoney.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.model.Category;
import com.velsavik.postearnmoney.model.Post;
import com.velsavik.postearnmoney.util.CustomDialog;
import com.velsavik.postearnmoney.util.DialogHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class NewPostFragment extends BaseFragment {



    /**
     * The category goes into the arguments, and setupCategorySpinner reads it back shifted by one
     * for the placeholder, so categoryId 2 selects spinner position 3.
     */
    public static NewPostFragment newInstance(int categoryId) {
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        NewPostFragment fragment = new NewPostFragment();
        fragment.setArguments(args);
        return fragment;
    }


    ArrayAdapter<Category> categoryAdapter;
    Context context;
    ArrayList<Category> categories = new ArrayList<Category>();
    Spinner categorySpinner;
    FirebaseDatabase database;
    EditText postEditText;
    TextView requestCategoryView;
    /**
     * categoryId and categoryName mirror the current spinner item and are copied into the Post at
     * submit time; while the placeholder is selected they hold the placeholder's values, which the
     * submit check rejects by position.
     */
    int categoryId;
    String categoryName;
    DatabaseReference postRef, categoryRef;
    /**
     * The default of 5 is replaced in onCreateView by the Remote Config value.
     */
    int pointsPerPost = 5;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Balance after the last successful deduction; showPostedDialog displays it.
     */
    long remainingPoints = 0;
    /**
     * Author name written on each post, read from preferences with "Anonymous" when unset.
     */
    private String profileName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for dialogs, adapters and preferences, which the asynchronous callbacks also use.
        this.context = context;
    }

    public NewPostFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_post, container, false);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // The cost arrives as a string and must be a plain integer such as "5" for Integer.valueOf
        // to parse it.
        pointsPerPost = Integer.valueOf(remoteConfig.getString("PointsPerPost"));
        database = FirebaseDatabase.getInstance();
        categoryRef = database.getReference().child("Category");
        postRef = database.getReference().child("Post");
        postEditText = view.findViewById(R.id.edit_text_post);
        setActionBarHidden(false);
        setTitle(getString(R.string.new_post));
        // The same preferences file that incrementPostCount updates.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        profileName = sharedPreferences.getString("PROFILE_NAME", "Anonymous");
        requestCategoryView = view.findViewById(R.id.text_view_request_category);
        requestCategoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a chooser of email apps with a prefilled subject so the user can propose a
                // new category.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "suggestions@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Suggestion for Category");
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Intent chooserIntent = Intent.createChooser(emailIntent, "Send Suggestion Using Email");
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(chooserIntent);
            }
        });
        final Button postSubmit = view.findViewById(R.id.button_post_submit);
        categorySpinner = view.findViewById(R.id.spinner_post_category);
        // The placeholder at index 0 means real categories start at position 1, which is why the
        // submit check treats a position below 1 as no choice and why preselection adds one.
        categories.clear();
        categories.add(new Category(99, "Select Category"));

        // A persistent listener that fires again on every change under "Category", not only once.
        categoryRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removes everything after the placeholder before reloading so repeated updates do
                // not duplicate entries; with the placeholder plus 4 categories, subList(1, 5) is
                // cleared and the size drops back to 1.
                categories.subList(1, categories.size()).clear();
                for (DataSnapshot categorySnapshot : dataSnapshot.getChildren()) {
                    Category category = categorySnapshot.getValue(Category.class);
                    categories.add(category);
                }
                // A new adapter is built on each update, which also reapplies the preselection
                // from the arguments.
                setupCategorySpinner();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        postSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: text, then category, then balance, and each failure
                // stops the submission.
                if (TextUtils.isEmpty(postEditText.getText().toString())) {

                    postEditText.setError("Post can't be empty");
                } else if (categorySpinner.getSelectedItemPosition() < 1) {
                    DialogHelper.showDialog(context, getString(R.string.error), "Please select Category based on your post.", getResources().getDrawable(R.drawable.ic_dialog_error));
                } else {
                    showProgressDialog("Please wait Post being submitted...");

                    final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    // Post time is whole seconds as a string, e.g. 12345678 ms becomes "12345".
                    final String postTime = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
                    if (user != null) {
                        // The uid keys both the points node and the Firestore path for the user's
                        // own copy.
                        final String uuid = user.getUid();

                        final DatabaseReference pointsRef = database.getReference().child("Users").child(uuid).child("totalPoints");
                        pointsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // The balance is stored as a string and parsed here.
                                final int totalPoints = Integer.valueOf(dataSnapshot.getValue(String.class));
                                // With a cost of 5, a balance of 3 shows the error, while a
                                // balance of 12 is written back as "7".
                                if (totalPoints < pointsPerPost) {
                                    DialogHelper.showDialog(context, getString(R.string.error), getString(R.string.you_do_not_have_points), getResources().getDrawable(R.drawable.ic_dialog_error));
                                    hideProgressDialog();
                                } else {
                                    String newPoints = String.valueOf(totalPoints - pointsPerPost);
                                    // The deduction is written before the post is pushed, without
                                    // waiting; if the push fails, the branch at the end restores
                                    // the old balance.
                                    pointsRef.setValue(newPoints);
                                    remainingPoints = totalPoints - pointsPerPost;
                                    // Posts are grouped by category name under "Post", and push()
                                    // gives each post a unique child key.
                                    categoryRef = database.getReference().child("Post").child(categoryName);
                                    categoryRef
                                            .push()
                                            .setValue(new Post(profileName, postEditText.getText().toString().trim(), categoryId, uuid, categoryName, postTime, String.valueOf(0)))
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        // The Firestore copy is written only after the
                                                        // Realtime write succeeded, as a new auto-id
                                                        // document under User-Specific-Post/<uid>/Post.
                                                        FirebaseFirestore.getInstance().collection("User-Specific-Post").document(uuid)
                                                                .collection("Post")
                                                                .document()
                                                                .set(new Post(profileName, postEditText.getText().toString().trim(), categoryId, uuid, categoryName, postTime, String.valueOf(0)))
                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(Task<Void> task) {
                                                                        // The progress dialog is hidden whichever way the
                                                                        // Firestore write ends.
                                                                        hideProgressDialog();
                                                                        if (task.isSuccessful()) {
                                                                            showPostedDialog();
                                                                        } else {
                                                                            DialogHelper.showDialog(context, getString(R.string.error), getString(R.string.something_went_wrong), getResources().getDrawable(R.drawable.ic_dialog_error));
                                                                        }
                                                                    }
                                                                });
                                                    } else {
                                                        // Writes back the balance captured before the
                                                        // deduction.
                                                        pointsRef.setValue(String.valueOf(totalPoints));
                                                        hideProgressDialog();
                                                        DialogHelper.showDialog(context, getString(R.string.error), "something went wrong, please try again.", getResources().getDrawable(R.drawable.ic_dialog_error));

                                                    }
                                                }
                                            });

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // The balance read was cancelled, so no points were changed.
                                hideProgressDialog();
                                DialogHelper.showDialog(context, getString(R.string.error), getString(R.string.something_went_wrong), getResources().getDrawable(R.drawable.ic_dialog_error));
                            }
                        });


                    }

                }


            }
        });
        return view;
    }

    /**
     * Runs on every category update and builds a fresh adapter over the shared categories list.
     */
    private void setupCategorySpinner() {
        categoryAdapter = new ArrayAdapter<Category>(context, android.R.layout.simple_spinner_dropdown_item, categories);
        categorySpinner.setAdapter(categoryAdapter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // This local shadows the field; it only chooses the initial position, and the field is
            // set by the selection listener.
            int categoryId = bundle.getInt("categoryId");
            // shifted by one for the "Select Category" entry at position 0
            categorySpinner.setSelection(categoryId + 1);
        }
        // The listener keeps categoryId and categoryName in step with the selection that the
        // submit handler uses.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Category category = categories.get(position);
                categoryId = category.getCategoryId();
                categoryName = category.getCategoryName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showPostedDialog() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(getString(R.string.posted_successfully));
        builder.setImage(getResources().getDrawable(R.drawable.ic_check_mark));
        // The message is built as your_remaing_points + remainingPoints + to_earn_more_invite,
        // e.g. a balance of 7 sits between the two strings.
        builder.setMessage(getString(R.string.your_remaing_points).concat(String.valueOf(remainingPoints)).concat(getString(R.string.to_earn_more_invite)));
        builder.setLeftButton(getString(R.string.new_post), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                // Both buttons count the post before the dialog closes or the screen leaves.
                incrementPostCount();
                if (postEditText != null) {
                    postEditText.getText().clear();
                }
            }
        });
        builder.setRightButton(getString(R.string.dashboard), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                incrementPostCount();
                popBackStack(1);
                builder.dismiss();
            }
        });
        builder.build();
        builder.show();
    }

    /**
     * The post counter grows only while IS_APP_RATED is false and stays fixed after that; a count
     * of 2 on an unrated app becomes 3.
     */
    public void incrementPostCount() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        int postCount = sharedPreferences.getInt("POST_COUNT", 0);
        boolean isAppRated = sharedPreferences.getBoolean("IS_APP_RATED", false);
        if (!isAppRated) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            ++postCount;
            editor.putInt("POST_COUNT", postCount);
            // apply() saves the edit in the background without blocking the click handler.
            editor.apply();
        }
    }


}

/*
 * Shows one category's posts from the Firebase Realtime Database as a paged list, starting from
 * the highest keys, and handles likes, reports and notifications to post owners. onCreateView
 * reads the page size, the ad interval and the points per like from Remote Config, then loads the
 * last postsPerPage posts under Post/<categoryName>. After that, loadLikedPosts marks the user's
 * earlier likes and only then attaches the adapter. A scroll listener fetches older pages, using
 * lastPostId as a key cursor, counts pages for maybeShowAd and shows a one-time snackbar when the
 * data runs out. Adapter callbacks write likes, points and reports back to the database, and each
 * like also queues a notification through notifyPostOwner.
 */
package com.velsavik.postearnmoney.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.adapter.PostAdapter;
import com.velsavik.postearnmoney.model.Post;
import com.velsavik.postearnmoney.model.Report;
import com.velsavik.postearnmoney.model.User;
import com.velsavik.postearnmoney.util.DialogHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

public class PostFragment extends BaseFragment {
    @BindView(R.id.recycler_post)
    RecyclerView mRecyclerView;
    @BindView(R.id.gif_view_post)
    GifImageView mProgressBarGif;
    @BindView(R.id.gif_view_post_scroll)
    GifImageView mProgressBarScroll;
    @BindView(R.id.coordinator_post)
    CoordinatorLayout coordinatorLayout;
    @BindView(R.id.floating_action_button_add_post)
    FloatingActionButton floatingActionButtonAddPost;
    /**
     * Shared by every snackbar this fragment builds; each OK action dismisses whatever this field
     * holds at the moment of the click, which is the newest snackbar.
     */
    private Snackbar snackbar;
    /**
     * lastPostId is the paging cursor: the lowest key loaded so far, used as endAt for the next
     * page. userId stays null when nobody is signed in.
     */
    private String lastPostId, userId;
    private LinearLayoutManager layoutManager;
    private PostAdapter adapter;
    private InterstitialAdListener listener;
    /**
     * visibleItemCount is read once in onCreateView; the other three are refreshed on every scroll
     * event to detect that the end of the list is on screen.
     */
    private int visibleItemCount, firstVisiblePosition, totalItemCount, currentVisibleCount;
    private DatabaseReference postsReference;
    private FirebaseDatabase database;

    /**
     * Paging state for the scroll listener: noMorePosts stops further queries, noMoreSnackbarShown
     * limits the end message to one showing, and userScrolled is set only by a finger drag.
     */
    private boolean noMorePosts = false;
    private boolean noMoreSnackbarShown = false;
    private boolean userScrolled = false;

    /**
     * Must be called before the user scrolls through scrollAdCount pages, because maybeShowAd
     * calls listener without a null check.
     */
    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Counts pages fetched by scrolling since the last interstitial; maybeShowAd resets it to 0.
     */
    private int scrollPageCount = 0;
    /**
     * These defaults are replaced in onCreateView by the Remote Config values.
     */
    int postsPerPage = 10;
    FirebaseRemoteConfig firebaseRemoteConfig;
    int scrollAdCount = 3;
    int pointsPerVote = 1;

    /**
     * The category name selects the Post/<name> node to read and the id is passed on to
     * NewPostFragment. onCreateView needs a non-null name, because postsReference is only assigned
     * from it.
     */
    public static PostFragment newInstance(String categoryName, int id) {
        Bundle args = new Bundle();
        args.putString("categoryName", categoryName);
        args.putInt("categoryId", id);
        PostFragment fragment = new PostFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_post, container, false);
        ButterKnife.bind(this, parentView);
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Remote Config values are read as strings and parsed; Integer.valueOf throws
        // NumberFormatException if one is not a decimal integer.
        postsPerPage = Integer.valueOf(firebaseRemoteConfig.getString("PostPerPageLimit"));
        scrollAdCount = Integer.valueOf(firebaseRemoteConfig.getString("ScrollInterstitialAdCount"));
        pointsPerVote = Integer.valueOf(firebaseRemoteConfig.getString("PointsPerVote"));
        mProgressBarScroll.setVisibility(View.GONE);
        adapter = new PostAdapter();
        layoutManager = new LinearLayoutManager(getContext());
        // Read before the layout manager is attached to the RecyclerView, so it has no children
        // yet and this is 0; the end-of-data check in onScrolled compares against it.
        visibleItemCount = layoutManager.getChildCount();
        database = FirebaseDatabase.getInstance();
        setActionBarHidden(false);
        TextView textViewNoMessage = parentView.findViewById(R.id.text_view_no_result_message);
        // Reset because a fragment instance can outlive its view and receive onCreateView again.
        noMorePosts = false;
        noMoreSnackbarShown = false;
        userScrolled = false;
        // Without a signed-in user, userId stays null, and loadLikedPosts then skips the like
        // lookup.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            userId = user.getUid();
        }
        adapter.setHideLikes(false);
        snackbar = Snackbar.make(coordinatorLayout,
                getString(R.string.cannot_like_own_post), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                snackbar.dismiss();
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        Bundle args = getArguments();
        if (args != null) {
            final String categoryName = args.getString("categoryName");
            final int categoryId = args.getInt("categoryId");
            floatingActionButtonAddPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    replaceFragment(R.id.main_container, NewPostFragment.newInstance(categoryId - 1));
                }
            });
            // postsReference is assigned only here, and the query below dereferences it, so
            // arguments without a category name end in a NullPointerException.
            if (categoryName != null) {
                postsReference = database.getReference().child("Post").child(categoryName);
            }
        }

        // First page: the postsPerPage children with the highest keys, read once instead of being
        // kept under a listener.
        postsReference.orderByKey().limitToLast(postsPerPage)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        adapter.clearPosts();
                        long count = dataSnapshot.getChildrenCount();
                        // An empty result shows the no-results text; the loop below then adds
                        // nothing, and loadLikedPosts still attaches the adapter.
                        if (count <= 0) {
                            mProgressBarGif.setVisibility(View.GONE);
                            textViewNoMessage.setVisibility(View.VISIBLE);
                        } else {
                            textViewNoMessage.setVisibility(View.GONE);
                        }
                        // Children arrive in ascending key order, so the first child is the page's
                        // lowest key and becomes the cursor for the next, older page. For example,
                        // with postsPerPage 10 and keys k91..k100, lastPostId becomes k91.
                        boolean isFirstNode = true;
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            if (isFirstNode) {
                                lastPostId = child.getKey();
                                isFirstNode = false;
                            }
                            Post model = child.getValue(Post.class);
                            if (model != null) {
                                // Rebuilt with child.getKey() so that each Post carries its
                                // database key next to the stored fields.
                                adapter.addPendingPost(new Post(model.getUserName(),
                                        model.getPost(), model.getPostOwnerUuid(), child.getKey(), model.getTotalLikes(), model.getPostTime(), model.getCategoryName()));
                            }
                        }

                        adapter.showPendingPosts();
                        adapter.clearPendingPosts();
                        // This call hides the spinner and attaches the adapter once the liked
                        // marks are applied.
                        loadLikedPosts();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        mProgressBarGif.setVisibility(View.GONE);
                        Snackbar.make(coordinatorLayout, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                    }
                });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a finger drag arms paging, so reaching the bottom starts one query per user
                // gesture instead of one on every scroll callback.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                currentVisibleCount = layoutManager.getChildCount();
                // The last row is on screen when the first visible position plus the number of
                // visible rows equals the item count, e.g. 7 + 3 == 10.
                if (userScrolled && (firstVisiblePosition + currentVisibleCount == totalItemCount)) {
                    if (!noMorePosts) {
                        if (lastPostId != null) {
                            scrollPageCount++;
                            maybeShowAd(scrollPageCount);
                            // Disarmed at once, so further onScrolled calls at the bottom can't
                            // start a second query before this one returns.
                            userScrolled = false;
                            mProgressBarScroll.setVisibility(View.VISIBLE);
                            // endAt includes lastPostId itself, so the page holds up to
                            // postsPerPage keys ending with the row already shown, e.g. k82..k91
                            // when the cursor is k91.
                            postsReference.orderByKey()
                                    .endAt(lastPostId)
                                    .limitToLast(postsPerPage).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    adapter.clearPendingPosts();
                                    int count = 0;
                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                        count++;
                                        // A short page means the start of the data was reached, so
                                        // paging stops and lastPostId stays as it is. A full page
                                        // moves the cursor to its first, lowest key, e.g. k82.
                                        if (dataSnapshot.getChildrenCount() < postsPerPage) {
                                            noMorePosts = true;
                                        } else {
                                            if (count == 1) {
                                                lastPostId = child.getKey();
                                            }
                                        }
                                        // The last child is lastPostId, which the earlier page
                                        // already displayed, so it is skipped; of k82..k91 only
                                        // k82..k90 are added.
                                        if (count != dataSnapshot.getChildrenCount()) {
                                            Post model = child.getValue(Post.class);
                                            if (model != null) {
                                                adapter.addPendingPost(new Post(model.getUserName(), model.getPost(), model.getPostOwnerUuid(), child.getKey(), model.getTotalLikes(), model.getPostTime(), model.getCategoryName()));
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    adapter.showPendingPosts();
                                    adapter.clearPendingPosts();
                                    mProgressBarScroll.setVisibility(View.GONE);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    // On failure only the spinner is hidden. userScrolled was
                                    // already cleared, so the next drag to the bottom retries with
                                    // the same cursor.
                                    mProgressBarScroll.setVisibility(View.GONE);
                                }
                            });
                        }
                    }

                }

                // Checked on every scroll event, not only after a fetch, so the message appears on
                // the next scroll after the last page has loaded.
                if (noMorePosts) {
                    // With visibleItemCount at 0, this holds whenever any row is on screen;
                    // noMoreSnackbarShown limits it to one showing per view.
                    if (!(visibleItemCount >= currentVisibleCount) && !noMoreSnackbarShown) {
                        snackbar = Snackbar.make(coordinatorLayout,
                                R.string.no_more_post_available, Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(@NonNull View view) {
                                snackbar.dismiss();
                            }
                        });
                        snackbar.show();
                        noMoreSnackbarShown = true;
                    }
                }
            }


        });

        adapter.setClickListener(new PostAdapter.PostClickListener() {
            @Override
            public void onReport(final Post post) {
                final String[] reasons = getResources().getStringArray(R.array.report_items);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Report Post");
                // The first reason is preselected, so getCheckedItemPosition gives a valid index
                // into reasons even if the user picks nothing.
                builder.setSingleChoiceItems(reasons, 0, null);
                builder.setPositiveButton("Report", new DialogInterface.OnClickListener() {
                    public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        int selectedPosition = alertDialog.getListView().getCheckedItemPosition();
                        // The reporter's name comes from the locally saved profile name and
                        // defaults to Anonymous.
                        SharedPreferences sharedPreferences = Objects.requireNonNull(getContext()).getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
                        String userName = sharedPreferences.getString("PROFILE_NAME", "Anonymous");
                        Report report = new Report(userName, userId, post, reasons[selectedPosition]);
                        // push stores the report under a newly generated key, so reports never
                        // overwrite each other.
                        FirebaseDatabase.getInstance().getReference().child("Report").push().setValue(report);
                        DialogHelper.showDialog(getContext(), "Report Activity",
                                "Thank you for submitting your feedback, we will review it and if found guilty we will remove this post within 24 hours.",
                                getResources().getDrawable(R.drawable.ic_report_flag));
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(@NonNull DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        adapter.setActionListener(new PostAdapter.PostActionListener() {
            @Override
            public void onVote(String postOwnerUuid, String currentPostId, String userName, String categoryName) {
                // Comparing the owner with the signed-in user's id blocks liking one's own post
                // and shows the matching snackbar instead.
                if (postOwnerUuid.equals(userId)) {
                    onOwnPost(true);
                } else {
                    // get and update user points for upvote this post
                    final DatabaseReference totalPointsRef = database.getReference().child("Users").child(postOwnerUuid).child("totalPoints");
                    totalPointsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Points are stored as strings: with pointsPerVote 1, a stored "12" is
                            // written back as "13".
                            int points = Integer.valueOf(dataSnapshot.getValue(String.class));
                            points = points + pointsPerVote;
                            totalPointsRef.setValue(String.valueOf(points));
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                    // Recorded as PostLikes/<userId>/<postId>, the same node loadLikedPosts reads
                    // to mark posts as liked on the next load.
                    DatabaseReference postLikesReference = database.getReference().child("PostLikes").child(userId);
                    postLikesReference.child(currentPostId).setValue("true");
                    // get and update total likes for the post
                    final DatabaseReference totalLikesRef = database.getReference().child("Post").child(categoryName).child(currentPostId).child("totalLikes");
                    totalLikesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            int points = Integer.valueOf(dataSnapshot.getValue(String.class));
                            points = points + 1;
                            totalLikesRef.setValue(String.valueOf(points));
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                    // Started right away, without waiting for the two counter updates above to
                    // finish.
                    notifyPostOwner(postOwnerUuid);
                }
            }

            @Override
            public void onAlreadyVoted(boolean isVoted) {
                // Indefinite, so it stays on screen until the user taps OK.
                snackbar = Snackbar.make(coordinatorLayout,
                        R.string.already_liked_post, Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
            }

            @Override
            public void onOwnPost(boolean isOwnPost) {
                snackbar = Snackbar.make(coordinatorLayout,
                        R.string.cannot_like_own_post, Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(@NonNull View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.show();
            }
        });
        return parentView;
    }

    /**
     * Shows an interstitial once scrollAdCount pages have been fetched, then restarts the count.
     * With scrollAdCount 3, the ad comes on the 3rd, 6th and 9th page; with a value of 1 or less,
     * it comes on every page.
     */
    private void maybeShowAd(int scrollPageCount) {
        if (scrollPageCount >= scrollAdCount) {
            this.scrollPageCount = 0;
            listener.showInterstitialAd();
        }
    }

    /**
     * Implemented by the host to show the ad and handed in through setListener.
     */
    public interface InterstitialAdListener {
        void showInterstitialAd();
    }

    /**
     * Reads the post owner's token from Users/<uuid>/userTokenId and pushes a User made of the
     * liker's saved name and that token under Notifications. The preferences are read before the
     * async call, and requireNonNull makes getContext() being non-null a precondition of the call.
     */
    public void notifyPostOwner(final String postOwnerUuid) {
        final SharedPreferences sharedPreferences = Objects.requireNonNull(getContext()).getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        final DatabaseReference tokenRef = database.getReference().child("Users").child(postOwnerUuid).child("userTokenId");
        tokenRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String userTokenId = dataSnapshot.getValue(String.class);
                String userName = sharedPreferences.getString("PROFILE_NAME", "Anonymous");
                User user = new User(userName, userTokenId);
                database.getReference().child("Notifications").push().setValue(user);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Marks each key under PostLikes/<userId> as liked in the adapter, then hides the spinner and
     * attaches the adapter, so the list first appears with likes already marked. Without a
     * signed-in user, the adapter is attached with no marks.
     */
    public void loadLikedPosts() {
        DatabaseReference likedPostsRef = null;
        if (userId != null)
            likedPostsRef = database.getReference().child("PostLikes").child(userId);

        if (likedPostsRef != null) {
            likedPostsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    for (DataSnapshot likedPost : dataSnapshot.getChildren()) {
                        adapter.markLiked(likedPost.getKey());
                    }
                    mProgressBarGif.setVisibility(View.GONE);
                    adapter.setCurrentUserUuid(userId);
                    mRecyclerView.setAdapter(adapter);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } else {
            mProgressBarGif.setVisibility(View.GONE);
            mRecyclerView.setAdapter(adapter);
        }
    }

}

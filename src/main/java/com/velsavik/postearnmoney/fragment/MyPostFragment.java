/*
 * Shows the signed-in user's own posts from Firestore in a RecyclerView, newest first, one page at
 * a time. onCreateView reads the page size from remote config, sets up the adapter and layout
 * manager, and calls loadPosts for the first page; loadPosts attaches the adapter only when that
 * first query completes. The scroll listener then fetches each later page with startAfter on
 * lastDocument, the cursor both queries share. Paging stops once a page comes back short, which
 * sets isLastPage and shows an end message once. Each post is copied into the adapter with an
 * empty fourth field, and likes are hidden for every row.
 */
package com.velsavik.postearnmoney.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import pl.droidsonroids.gif.GifImageView;

public class MyPostFragment extends BaseFragment {

    @BindView(R.id.recycler_post)
    RecyclerView mRecyclerView;
    @BindView(R.id.text_view_no_result_message)
    TextView textViewNoPost;
    @BindView(R.id.gif_view_post)
    GifImageView mProgressBar;
    @BindView(R.id.gif_view_post_scroll)
    GifImageView mProgressBarScroll;
    @BindView(R.id.coordinator_post)
    CoordinatorLayout coordinatorLayout;

    PostAdapter adapter;
    String userId, userName;
    //Post related variables
    Post post;
    /**
     * Paging cursor: the last snapshot of the most recent page that came back full. It stays null
     * when the first page holds fewer than postsPerPage documents, and a null cursor keeps the
     * scroll listener from ever querying again.
     */
    DocumentSnapshot lastDocument;
    //Paging variables
    Snackbar snackbar;
    /**
     * Set only by a drag and cleared as soon as a page request starts, so a single drag starts at
     * most one request and scrolling that isn't a drag never starts one.
     */
    boolean isUserScrolling = false;
    /**
     * Read from the layout manager before it is attached to the list; the end-of-list message
     * appears only once more children than this are visible.
     */
    int initialChildCount;
    int visibleItemCount;
    int firstVisibleItem;
    int totalItemCount;
    /**
     * The default is replaced in onCreateView by the remote config value. The value serves both as
     * the query limit and as the test for a full page: with 10, a page of 7 documents ends paging.
     */
    int postsPerPage = 10;
    /**
     * Set once a page returns fewer than postsPerPage documents and never reset, so no further
     * page is requested for this view.
     */
    boolean isLastPage = false;
    /**
     * Keeps the end-of-list snackbar from being rebuilt on every later scroll event.
     */
    boolean isEndMessageShown = false;
    LinearLayoutManager layoutManager;
    FirebaseRemoteConfig remoteConfig;

    public static MyPostFragment newInstance() {
        return new MyPostFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post, container, false);
        ButterKnife.bind(this, view);

        // The remote config string is parsed as an int and overrides the default page size before
        // either query is built, so both queries use the same limit.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        //Initialize Post per page count
        postsPerPage = Integer.valueOf(remoteConfig.getString("PostPerPageLimit"));


        // The bottom spinner stays hidden until a later page is requested.
        mProgressBarScroll.setVisibility(View.GONE);

        adapter = new PostAdapter();

        setActionBarHidden(false);
        setTitle(getString(R.string.my_post));


        layoutManager = new LinearLayoutManager(getContext());
        // This is read before setLayoutManager runs further down.
        initialChildCount = layoutManager.getChildCount();

        post = new Post();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user nothing is loaded, userId stays null and the adapter is never set
        // on the list.
        if (user != null) {
            userId = user.getUid();
            userName = user.getDisplayName();

            // The query completes later through its listener, so the adapter settings made below
            // are already in place when loadPosts attaches the adapter.
            loadPosts(userId);

        }

        adapter.setHideLikes(true);

        //Create snackbar for info messages
        snackbar = Snackbar.make(coordinatorLayout, getString(R.string.cannot_like_own_post), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });

        // This must be the same manager instance the scroll listener queries for positions and
        // counts.
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isUserScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The bottom is reached when the first visible position plus the visible count
                // equals the item count. For example, first visible 4 with 6 children over 10
                // items gives 4 + 6 = 10.
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                totalItemCount = layoutManager.getItemCount();
                visibleItemCount = layoutManager.getChildCount();

                if (isUserScrolling && (firstVisibleItem + visibleItemCount == totalItemCount) && !isLastPage && lastDocument != null) {
                    // Cleared before the request, so further onScrolled calls while it runs start
                    // no second fetch until the user drags again.
                    isUserScrolling = false;
                    mProgressBarScroll.setVisibility(View.VISIBLE);

                    // This is the same path, limit and ordering as loadPosts, but it continues
                    // after the current cursor.
                    FirebaseFirestore.getInstance().collection("User-Specific-Post")
                            .document(userId)
                            .collection("Post")
                            .limit(postsPerPage)
                            .orderBy("createdDate", Query.Direction.DESCENDING)
                            .startAfter(lastDocument)
                            .get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                    if (task.isSuccessful()) {
                                        adapter.clearPendingPosts();
                                        int count = 0;
                                        for (DocumentSnapshot documentSnapshot : task.getResult()) {
                                            count++;

                                            Post post = documentSnapshot.toObject(Post.class);
                                            if (post != null)
                                                adapter.addPost(new Post(
                                                        post.getUserName(),
                                                        post.getPost(),
                                                        post.getPostOwnerUuid(),
                                                        "",
                                                        post.getTotalLikes(),
                                                        post.getPostTime(), post.getCategoryName()));

                                            // Only the last document of a full page advances the
                                            // cursor. With a page size of 10, the 10th document
                                            // becomes the next startAfter point.
                                            if (count == postsPerPage) {
                                                lastDocument = documentSnapshot;
                                            }
                                        }

                                        // When the total is an exact multiple of the page size,
                                        // the next request returns 0 documents, and 0 <
                                        // postsPerPage ends paging there.
                                        if (task.getResult().size() < postsPerPage) {
                                            isLastPage = true;
                                        }


                                        mProgressBarScroll.setVisibility(View.GONE);
                                        adapter.setCurrentUserUuid(userId);
                                        // The whole list is refreshed because the appended posts
                                        // are not announced by position.
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // On failure only the spinner is hidden; isUserScrolling
                                        // is already false, so the next drag at the bottom retries
                                        // the same cursor.
                                        mProgressBarScroll.setVisibility(View.GONE);
                                    }
                                }
                            });

                }


                // Requires the last page to be loaded and more rows on screen than the initial
                // child count; isEndMessageShown then limits the message to one showing.
                if (isLastPage && initialChildCount < visibleItemCount) {
                    if (!isEndMessageShown) {
                        // This replaces the snackbar field, so the OK action dismisses this new
                        // snackbar and not the earlier one.
                        snackbar = Snackbar.make(coordinatorLayout, getString(R.string.no_more_post_available), Snackbar.LENGTH_INDEFINITE)
                                .setAction(getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        snackbar.dismiss();
                                    }
                                });

                        snackbar.show();
                        isEndMessageShown = true;
                    }
                }

            }
        });

        return view;
    }

    /**
     * Loads the first page for the given user id and is the only place the adapter is attached to
     * the list. It also sets lastDocument, which the scroll listener depends on for every later
     * page.
     */
    public void loadPosts(String userId) {
        FirebaseFirestore.getInstance().collection("User-Specific-Post").document(userId).collection("Post").limit(postsPerPage).orderBy("createdDate", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    int documentsSize = task.getResult().size();

                    // An empty result shows the no-post message instead; lastDocument stays null,
                    // so paging never starts.
                    if (documentsSize == 0) {
                        mProgressBar.setVisibility(View.GONE);
                        textViewNoPost.setVisibility(View.VISIBLE);
                    } else {
                        // Posts from any earlier call are removed before the first page is added.
                        adapter.clearPosts();
                        int count = 0;
                        for (DocumentSnapshot documentSnapshot : task.getResult()) {
                            count++;

                            Post post = documentSnapshot.toObject(Post.class);
                            if (post != null)
                                adapter.addPost(new Post(
                                        post.getUserName(),
                                        post.getPost(),
                                        post.getPostOwnerUuid(),
                                        "",
                                        post.getTotalLikes(),
                                        post.getPostTime(), post.getCategoryName()));

                            if (count == postsPerPage) {
                                lastDocument = documentSnapshot;
                            }
                        }

                    }

                    // The adapter is attached for both an empty and a filled result, after the
                    // owner id is set on it.
                    mProgressBar.setVisibility(View.GONE);
                    adapter.setCurrentUserUuid(userId);
                    mRecyclerView.setAdapter(adapter);


                } else {
                    // On failure the adapter is never attached and the user sees a brief error
                    // snackbar.
                    mProgressBar.setVisibility(View.GONE);
                    Snackbar.make(coordinatorLayout, R.string.something_went_wrong, Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

}

package com.velsavik.postearnmoney.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.model.Post;
import com.velsavik.postearnmoney.util.TimeAgo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This adapter shows the shared posts
 * and allows user to like, share and report a post
 *
 * @see #setClickListener(PostClickListener) a service to allow user to report a post.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> {

    /**
     * List of posts shown
     */
    private List<Post> posts = new ArrayList<>();

    /**
     * Keep the list of already liked post, value store key of liked post
     * using this value decide wether we need to increase the like or not
     */
    private Map<String, Boolean> likedKeys = new HashMap<>();

    /**
     * Keep the list of pending posts to be added to the shown posts
     */
    private List<Post> pendingPosts = new ArrayList<>();

    /**
     * Hide the like button on post if this value is true
     */
    private boolean hideLikes = false;

    /**
     * Post click listener is a service to allow user to
     * report a post
     */
    private PostClickListener clickListener;

    /**
     * Post actionListener is a service to allow user to vote
     * (Like a post)
     */
    private PostActionListener actionListener;

    /**
     * Keep the current selected item index, this is use
     * to show the post status layout of the selected item
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Hold the last selected item, we need to reset the state of previous
     * selected item
     */
    private int lastSelectedPosition = -1;

    /**
     * pick the id of current user, we are using this to prevent user from
     * voting on own's post
     */
    private String currentUserUuid = "";

    public void setClickListener(PostClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setActionListener(PostActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_post, parent, false);
        return new PostViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, int position) {
        Post post = posts.get(position);

        // Selection state is fixed into wasSelected at bind time, so the click below toggles
        // relative to that bind.
        final boolean wasSelected = holder.getAdapterPosition() == selectedPosition;
        holder.statusLayout.setVisibility(wasSelected ? View.VISIBLE : View.GONE);

        holder.itemView.setActivated(wasSelected);

        // Remembered so the next selection can rebind this row and hide its status layout.
        if (wasSelected) lastSelectedPosition = holder.getAdapterPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the open row closes it (NO_POSITION). Tapping another row opens it: if
                // row 2 is open and row 5 is tapped, selectedPosition becomes 5 and rows 5 and 2
                // are refreshed.
                selectedPosition = wasSelected ? RecyclerView.NO_POSITION : holder.getAdapterPosition();
                notifyItemChanged(holder.getAdapterPosition());
                notifyItemChanged(lastSelectedPosition);
            }
        });

        // Reset to grey and not liked first because holders are reused; only posts whose keys are
        // in likedKeys turn blue below.
        holder.thumbUpIcon.setImageResource(R.drawable.ic_thumb_up_grey);
        holder.liked = false;
        holder.postText.setText(post.getPost());

        if (post.getUserName() != null) {
            holder.userNameView.setText(post.getUserName());
        } else {
            holder.userNameView.setText(R.string.anonymous);
        }

        if (likedKeys != null && likedKeys.containsKey(post.getPostKey())) {
            holder.thumbUpIcon.setImageResource(R.drawable.ic_thumb_up_blue);
        }

        // Total likes is a string; "12" is shown as "12 Votes". When it is empty, "0 Votes" is
        // shown, as in a new row.
        if (!TextUtils.isEmpty(post.getTotalLikes())) {
            String likes = String.valueOf(post.getTotalLikes()).concat(" Votes");
            holder.likesCountView.setText(likes);
        } else {
            holder.likesCountView.setText("0 Votes");
        }

        if (!TextUtils.isEmpty(post.getPostTime())) {
            // The post time must parse as a long, or Long.parseLong throws NumberFormatException.
            String timeAgo = TimeAgo.timeAgo(Long.parseLong(post.getPostTime()), holder.itemView.getContext());
            holder.postTimeView.setText(timeAgo);
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Clear all the items from list
     */
    public void clearPosts() {
        if (posts != null) {
            posts.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Clear all the items pending posts
     */
    public void clearPendingPosts() {
        if (pendingPosts != null) {
            pendingPosts.clear();
        }
    }

    /**
     * Add the post to the top of pending posts
     *
     * @param post post to add
     */
    public void addPendingPost(Post post) {
        // Newest first: adding A then B gives pending [B, A].
        pendingPosts.add(0, post);
    }

    /**
     * Add the pending posts to the shown posts
     */
    public void showPendingPosts() {
        if (pendingPosts != null) {
            // Appended after the shown posts in pending order. The pending list is left as is;
            // only clearPendingPosts empties it.
            posts.addAll(pendingPosts);
        }
        notifyDataSetChanged();
    }

    /**
     * Mark post as liked, this will prevent user from voting
     * again on same post
     *
     * @param key post key of liked item
     */
    public void markLiked(String key) {
        // Only presence of the key matters; the stored value is never read.
        likedKeys.put(key, true);
    }

    /**
     * Set the currently logged in user id
     *
     * @param uuid current user id
     */
    public void setCurrentUserUuid(String uuid) {
        this.currentUserUuid = uuid;
    }

    /**
     * Hide the like feature from user for view holders created afterwards
     *
     * @param hideLikes if true hide like button
     */
    public void setHideLikes(boolean hideLikes) {
        this.hideLikes = hideLikes;
    }

    /**
     * No change notification is sent here; the caller must notify the adapter.
     */
    public void addPost(Post post) {
        posts.add(post);
    }

    /**
     * Interface to vote on particular post
     */
    public interface PostActionListener {

        void onVote(String uuid, String postKey, String userName, String categoryName);

        void onAlreadyVoted(boolean check);

        void onOwnPost(boolean check);
    }

    /**
     * Allow user to report a post
     */
    public interface PostClickListener {

        void onReport(Post post);
    }

    /**
     * Post view holder will initialize all the views and click listeners
     * for sharing, reporting and voting
     *
     * @see PostClickListener#onReport(Post) report functionality
     * @see PostActionListener#onVote(String, String, String, String) Vote or Like functionality
     * @see PostActionListener#onAlreadyVoted(boolean) check
     * @see PostActionListener#onOwnPost(boolean) check
     */
    class PostViewHolder extends RecyclerView.ViewHolder {

        /**
         * Belongs to the holder and is reset when it is bound to a post. Once true, every further
         * tap reports onAlreadyVoted.
         */
        boolean liked = false;
        TextView postText;
        TextView userNameView;
        ImageView shareIcon;
        ImageView thumbUpIcon;
        TextView likesCountView;
        LinearLayout likesLayout;
        TextView postTimeView;
        LinearLayout statusLayout;
        LinearLayout textLayout;
        ImageView flagIcon;
        LinearLayout reportLayout;
        LinearLayout shareLayout;

        PostViewHolder(View itemView) {
            super(itemView);
            this.postText = itemView.findViewById(R.id.text_post);
            this.userNameView = itemView.findViewById(R.id.text_username);
            this.shareIcon = itemView.findViewById(R.id.image_view_post_share);
            this.thumbUpIcon = itemView.findViewById(R.id.image_view_thumb_up);
            this.likesCountView = itemView.findViewById(R.id.textview_likes_counts);
            this.likesLayout = itemView.findViewById(R.id.linear_layout_likes);
            this.postTimeView = itemView.findViewById(R.id.text_view_post_time);
            this.statusLayout = itemView.findViewById(R.id.linear_layout_post_status);
            this.textLayout = itemView.findViewById(R.id.linear_layout_post_text);
            this.flagIcon = itemView.findViewById(R.id.image_view_flag_report);
            this.reportLayout = itemView.findViewById(R.id.linear_layout_report_post);
            this.shareLayout = itemView.findViewById(R.id.linear_layout_share_post);

            this.reportLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reporting is optional; a tap does nothing when no click listener is set.
                    if (clickListener != null)
                        clickListener.onReport(posts.get(getAdapterPosition()));
                }
            });

            this.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textToShare = posts.get(getAdapterPosition()).getPost();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
                    sendIntent.setType("text/plain");

                    Intent shareIntent = Intent.createChooser(sendIntent, "Share Your post using below list");
                    itemView.getContext().startActivity(shareIntent);
                }
            });

            // Read once when the holder is created, so later setHideLikes calls affect only new
            // holders.
            if (hideLikes) {
                likesLayout.setVisibility(View.GONE);
            } else {
                likesLayout.setVisibility(View.VISIBLE);
            }

            this.likesLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!liked) {
                        // Own posts return before liked is set, so every tap reports onOwnPost
                        // again.
                        if (posts.get(getAdapterPosition()).getPostOwnerUuid().equals(currentUserUuid)) {
                            actionListener.onOwnPost(true);
                            return;
                        } else {
                            // An already liked key reports onAlreadyVoted and still marks this
                            // holder as liked.
                            if (likedKeys != null && likedKeys.containsKey(posts.get(getAdapterPosition()).getPostKey())) {
                                actionListener.onAlreadyVoted(true);
                            } else {
                                // Unlike clickListener, actionListener is not checked for null and
                                // must be set before any vote tap.
                                actionListener.onVote(posts.get(getAdapterPosition()).getPostOwnerUuid(),
                                        posts.get(getAdapterPosition()).getPostKey(),
                                        posts.get(getAdapterPosition()).getUserName(),
                                        posts.get(getAdapterPosition()).getCategoryName());
                                markLiked(posts.get(getAdapterPosition()).getPostKey());
                                thumbUpIcon.setImageResource(R.drawable.ic_thumb_up_blue);
                                // Only the displayed count changes: stored "12" shows "13 Votes",
                                // but the Post keeps "12", so a rebind shows 12 again.
                                // Integer.valueOf throws on non-numeric text.
                                int likesCount = Integer.valueOf(posts.get(getAdapterPosition()).getTotalLikes());
                                likesCountView.setText(String.valueOf(likesCount + 1).concat(" Votes"));
                            }
                        }
                        liked = true;
                    } else {
                        actionListener.onAlreadyVoted(true);
                    }
                }
            });
        }
    }
}

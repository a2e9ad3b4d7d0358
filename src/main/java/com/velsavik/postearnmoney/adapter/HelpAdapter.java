/*
 * Drives an expandable help list in which each group is a section header and each child is a
 * question with its answer. The library base class gets the groups in the constructor and calls
 * the create and bind hooks. Each hook hands off to a public helper that either inflates a header
 * or content layout with the stored context or fills one holder. The bind helpers cast back to
 * this file's holders and to Help and HelpContentItem, so the groups passed in must be of those
 * types.
 */
package com.velsavik.postearnmoney.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.model.Help;
import com.velsavik.postearnmoney.model.HelpContentItem;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public class HelpAdapter extends ExpandableRecyclerViewAdapter<GroupViewHolder, ChildViewHolder> {

    /**
     * Used to inflate every row, instead of the parent view's context.
     */
    private Context context;

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent, viewType);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return createContentHolder(parent, viewType);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        // The cast holds because onCreateGroupViewHolder only builds HeaderViewHolder; a different
        // group holder would need this changed as well.
        bindHeaderHolder((HelpAdapter.HeaderViewHolder) holder, flatPosition, group);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // The cast holds because onCreateChildViewHolder only builds ContentViewHolder.
        bindContentHolder((HelpAdapter.ContentViewHolder) holder, flatPosition, group, childIndex);
    }

    public HelpAdapter(List<? extends ExpandableGroup> groups, Context context) {
        super(groups);
        this.context = context;
    }

    public HelpAdapter.HeaderViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.help_header, parent, false);
        return new HelpAdapter.HeaderViewHolder(itemView);
    }

    public HelpAdapter.ContentViewHolder createContentHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.help_content_item, parent, false);
        return new HelpAdapter.ContentViewHolder(itemView);
    }

    public void bindContentHolder(HelpAdapter.ContentViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        Help help = (Help) group;
        // childIndex counts within this group, not across the flat list; for the second question
        // under a header it is 1.
        HelpContentItem item = (HelpContentItem) help.getItems().get(childIndex);
        holder.bind(item);
    }

    public void bindHeaderHolder(HelpAdapter.HeaderViewHolder holder, int flatPosition, ExpandableGroup group) {
        holder.bind(group);
    }

    class ContentViewHolder extends ChildViewHolder {

        TextView questionView;
        TextView answerView;

        ContentViewHolder(View itemView) {
            super(itemView);
            this.questionView = itemView.findViewById(R.id.text_view_question);
            this.answerView = itemView.findViewById(R.id.text_view_answer);
        }

        void bind(HelpContentItem item) {
            this.questionView.setText(item.getQuestion());
            this.answerView.setText(item.getAnswer());
        }
    }

    class HeaderViewHolder extends GroupViewHolder {

        TextView titleView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtHeader);
        }

        /**
         * Takes the base group type, since only its title is shown.
         */
        void bind(ExpandableGroup group) {
            titleView.setText(group.getTitle());
        }
    }
}

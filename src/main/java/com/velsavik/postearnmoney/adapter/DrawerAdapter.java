/*
 * Shows the drawer entries as rows of an icon and a title, and passes a tapped row's entry to a
 * listener. Binding fills a reused row from the entry at its position. Each row's click handler
 * looks up its entry by the row's current position before calling the listener set through
 * setListener.
 */
package com.velsavik.postearnmoney.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsavik.postearnmoney.R;
import com.velsavik.postearnmoney.model.DrawerTitles;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.DrawerViewHolder> {

    private List<DrawerTitles> titles;
    private DrawerItemListener listener;

    public void setListener(DrawerItemListener listener) {
        this.listener = listener;
    }

    public interface DrawerItemListener {

        void onItemClick(DrawerTitles title);
    }

    /**
     * The given list itself is kept, so the item count and binding read whatever it holds at the
     * time.
     */
    public DrawerAdapter(List<DrawerTitles> titles) {
        this.titles = titles;
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer, parent, false);
        return new DrawerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder holder, int position) {
        DrawerTitles title = titles.get(position);

        // getIdentifier returns 0 when no drawable has that name; such a row shows its title and
        // no icon.
        int resourceId = holder.itemView.getContext().getResources()
                .getIdentifier(title.getDrawerIcon(), "drawable", holder.itemView.getContext().getPackageName());
        holder.title.setText(title.getDrawerTitle());
        // A positive id means the name matched a drawable. Clearing the image otherwise stops a
        // reused row from keeping the icon of the entry it showed before.
        if (resourceId > 0) {
            holder.icon.setImageResource(resourceId);
        } else {
            holder.icon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    private DrawerTitles getTitle(int position) {
        return titles.get(position);
    }

    class DrawerViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;

        DrawerViewHolder(View itemView) {
            super(itemView);

            this.icon = itemView.findViewById(R.id.image_view_drawer_icon);
            this.title = itemView.findViewById(R.id.text_view__drawer_name);
            // The handler is set once per holder, not on each bind, so it reads the row's position
            // at tap time. setListener must be called before any row is tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(getTitle(getAdapterPosition()));
                }
            });
        }
    }
}

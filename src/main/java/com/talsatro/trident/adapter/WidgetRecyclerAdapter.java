/*
 * Feeds a RecyclerView a list in which position 0 is always a placeholder row and each later
 * position shows one title and one preview bitmap. getItemViewType picks the row kind from the
 * position, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * only the normal rows, shifting the position down by one to index the arrays. The titles array
 * sets the row count, so the previews list needs at least as many entries as there are titles.
 */
package com.talsatro.trident.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsatro.trident.R;

import java.util.List;

public class WidgetRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * View type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private final int VIEW_TYPE_EMPTY = 0, VIEW_TYPE_NORMAL = 1;
    private String[] title;
    private List<Bitmap> previews;

    public WidgetRecyclerAdapter(Context context, String[] titles, List<Bitmap> previews) {
        this.context = context;
        this.title = titles;
        this.previews = previews;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case VIEW_TYPE_EMPTY:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeholder, parent, false);
                holder = new EmptyViewHolder(v);
                break;
            case VIEW_TYPE_NORMAL:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_widgets, parent, false);
                holder = new NormalViewHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder rows have nothing to bind.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_NORMAL:
                NormalViewHolder mHolder = (NormalViewHolder) holder;
                // Position 1 is the first card, so with titles {A, B} position 2 shows title[1]
                // and previews.get(1).
                mHolder.title.setText(title[position - 1]);
                mHolder.preview.setImageBitmap(previews.get(position - 1));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the placeholder at position 0, so three titles give four rows.
        return title.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0: {
                return VIEW_TYPE_EMPTY;
            }
            default:
                return VIEW_TYPE_NORMAL;
        }
    }

    /**
     * Empty ViewHolder Class
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Normal ViewHolder Class
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {
        View v;
        TextView title;
        ImageView preview;

        public NormalViewHolder(View v) {
            super(v);
            this.v = v;
            this.title = v.findViewById(R.id.card_widgets_title);
            this.preview = v.findViewById(R.id.card_widgets_preview);
        }
    }
}

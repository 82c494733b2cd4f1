/*
 * Shows an FAQ list behind two fixed rows: position 0 is an empty placeholder, position 1 is a
 * tutorial card that opens a link, and each later position shows one question and its answer.
 * getItemViewType maps positions to the three view types. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts the holder back by type to fill it. Entries come from
 * parallel title and description arrays at index position - 2.
 */
package com.talsatro.trident.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsatro.trident.R;

public class FaqRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids. The values only need to differ from one another.
     */
    private final int VIEW_TYPE_EMPTY = 0;
    private final int VIEW_TYPE_TUTORIAL = 1;
    private final int VIEW_TYPE_NORMAL = 3;
    private String[] title;
    /**
     * Read at the same index as title, so it must hold at least as many entries.
     */
    private String[] description;
    private Context context;

    public FaqRecyclerAdapter(Context context, String[] title, String[] description) {
        this.context = context;
        this.title = title;
        this.description = description;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return VIEW_TYPE_EMPTY;
            case 1:
                return VIEW_TYPE_TUTORIAL;
            default:
                return VIEW_TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // The default branch is only reached for a type that getItemViewType does not return.
        switch (viewType) {
            case VIEW_TYPE_TUTORIAL:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_faq_tutorial, parent, false);
                vh = new TutorialViewHolder(v1);
                break;
            case VIEW_TYPE_EMPTY:
                View v0 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.placeholder, parent, false);
                vh = new EmptyViewHolder(v0);
                break;
            case VIEW_TYPE_NORMAL:
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_faq, parent, false);
                vh = new NormalViewHolder(v2);
                break;
            default:
                vh = null;
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Empty placeholder rows have nothing to bind.
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_NORMAL:
                FaqRecyclerAdapter.NormalViewHolder vh =
                        (FaqRecyclerAdapter.NormalViewHolder) viewHolder;
                configureViewHolderNormal(vh, position);
                break;
            case VIEW_TYPE_TUTORIAL:
                FaqRecyclerAdapter.TutorialViewHolder tutorialViewHolder =
                        (FaqRecyclerAdapter.TutorialViewHolder) viewHolder;
                configureViewHolderTutorial(tutorialViewHolder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Adds two rows for the placeholder and the tutorial card, so 3 titles give 5 rows.
        return title.length + 2;
    }

    /**
     * position is not used. The card opens whatever link the tutorial_link string resource holds.
     */
    private void configureViewHolderTutorial(FaqRecyclerAdapter.TutorialViewHolder holder,
                                             int position) {
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(context.getString(R.string.tutorial_link))));
            }
        });
    }

    private void configureViewHolderNormal(FaqRecyclerAdapter.NormalViewHolder vh,
                                           int position) {
        // Position 2 maps to entry 0, so with 3 titles the last position, 4, shows title[2].
        vh.title.setText(title[position - 2]);
        vh.description.setText(description[position - 2]);
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView description;

        public NormalViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.card_faq_title);
            description = itemView.findViewById(R.id.card_faq_description);
        }
    }

    /**
     * Keeps the root view so that the whole card takes the click.
     */
    public class TutorialViewHolder extends RecyclerView.ViewHolder {
        View v;

        public TutorialViewHolder(View itemView) {
            super(itemView);
            this.v = itemView;
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}

/*
 * Shows wallpapers as cards after two placeholder rows, loading each thumbnail with Picasso and
 * offering buttons to set it as the device wallpaper or save it as a JPEG. Both buttons log a
 * Firebase select-content event with the card's title and then reload the full image from its URL
 * into a Picasso Target. Setting goes through one Target built in the constructor and shared by
 * every card. Saving uses a Target made per binding that captures that card's wallpaper. Each
 * Target does its blocking work on a new thread and reports the outcome through a Snackbar on the
 * given CoordinatorLayout.
 */
package com.talsatro.trident.adapter;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talsatro.trident.R;
import com.talsatro.trident.Wallpaper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Positions 0 and 1 are placeholders. Every later position shows wallpaper position - 2, so the
 * list has two more rows than there are wallpapers.
 */
public class WallpaperRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_EMPTY = 0;
    private final int VIEW_TYPE_NORMAL = 1;
    private Context context;
    /**
     * The list passed to the constructor replaces this empty initial value.
     */
    private ArrayList<Wallpaper> wallpapers = new ArrayList<>();
    private CoordinatorLayout coordinatorLayout;
    /**
     * Kept in a field because Picasso holds targets only weakly, so a Target that nothing else
     * references could be collected before its callback runs.
     */
    private final Target setTarget;
    private FirebaseAnalytics mFirebaseAnalytics;

    public WallpaperRecyclerAdapter(final Context context, ArrayList<Wallpaper> wallpapers,
            final CoordinatorLayout coordinatorLayout) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.coordinatorLayout = coordinatorLayout;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        setTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                // WallpaperManager.setBitmap can take a while, so it runs on a fresh thread rather
                // than on the caller's.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WallpaperManager wm = WallpaperManager.getInstance(context);
                        try {
                            wm.setBitmap(bitmap);
                            Snackbar snackbar =
                                    Snackbar.make(coordinatorLayout, R.string.setting_wallpaper_finished,
                                            Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(
                                    ContextCompat.getColor(context, R.color.snackbar));
                            snackbar.show();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            Snackbar snackbar =
                                    Snackbar.make(coordinatorLayout, R.string.wallpaper_error,
                                            Snackbar.LENGTH_LONG);
                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(
                                    ContextCompat.getColor(context, R.color.snackbar));
                            snackbar.show();
                        }
                    }
                }).start();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Snackbar snackbar =
                        Snackbar.make(coordinatorLayout, R.string.wallpaper_error, Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.snackbar));
                snackbar.show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Snackbar snackbar =
                        Snackbar.make(coordinatorLayout, R.string.setting_wallpaper, Snackbar.LENGTH_SHORT);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.snackbar));
                snackbar.show();
            }
        };

        // mkdir creates only this one folder directly under the external storage root, and the
        // download target writes its files into it.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Trident Wallpapers");
        if (!folder.exists()) {
            if (folder.mkdir()) {
                Log.d("Debug", "Directory " + folder.getName() + " created");
            }
        }
    }

    /**
     * Both placeholder rows share the placeholder layout. The null default is only reached for a
     * type that getItemViewType does not return.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case VIEW_TYPE_EMPTY:
                View v0 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.placeholder, parent, false);
                vh = new WallpaperRecyclerAdapter.EmptyViewHolder(v0);
                break;
            case VIEW_TYPE_NORMAL:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_wallpaper, parent, false);
                vh = new WallpaperRecyclerAdapter.NormalViewHolder(v1);
                break;
            default:
                vh = null;
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_NORMAL:
                final NormalViewHolder viewHolder = (NormalViewHolder) holder;
                // Shifted by two because positions 0 and 1 are the placeholders of getItemViewType.
                final Wallpaper wallpaper = wallpapers.get(viewHolder.getAdapterPosition() - 2);

                viewHolder.title.setText(wallpaper.getName());

                // Holders are recycled, so the progress and error views are reset from whatever
                // the previous binding left.
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                viewHolder.error.setVisibility(View.INVISIBLE);
                // resize to 512 by 512 with centerCrop fills a square thumbnail; Picasso needs the
                // resize before centerCrop. noFade shows the image without the fade-in.
                Picasso.with(context).load(wallpaper.getUrl()).resize(512, 512).centerCrop().noFade()
                        .into(viewHolder.icon, new Callback() {
                            @Override
                            public void onSuccess() {
                                viewHolder.error.setVisibility(View.INVISIBLE);
                                // Guards against a layout without a progress view, since
                                // findViewById then returns null.
                                if (viewHolder.progressBar != null) {
                                    viewHolder.progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError() {
                                viewHolder.error.setVisibility(View.VISIBLE);
                                viewHolder.error.setImageDrawable(ContextCompat.getDrawable(context,
                                        R.drawable.ic_no_connection));

                                if (viewHolder.progressBar != null) {
                                    viewHolder.progressBar.setVisibility(View.GONE);
                                }
                            }
                        });

                // Loads the full-size image without a resize, so the wallpaper is set from the
                // original resolution.
                viewHolder.setWallpaper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Wallpapers setted");
                        // The item id is the text on the card, which is the wallpaper name set
                        // above.
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, viewHolder.title.getText().toString());
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                        Picasso.with(context).load(wallpaper.getUrl()).into(setTarget);
                    }
                });

                // Built per binding so it captures this card's wallpaper. The download listener
                // below holds it, which keeps it reachable while Picasso has only a weak
                // reference.
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Snackbar downloadingSnackbar =
                                        Snackbar.make(coordinatorLayout, R.string.downloading,
                                                Snackbar.LENGTH_LONG);
                                View downloadingView = downloadingSnackbar.getView();
                                downloadingView.setBackgroundColor(
                                        ContextCompat.getColor(context, R.color.snackbar));
                                downloadingSnackbar.show();

                                // The file name is the wallpaper's name plus .jpg, so two
                                // wallpapers with the same name map to one file, and the second
                                // counts as already downloaded.
                                File wallpaperFile = new File(
                                        Environment.getExternalStorageDirectory().getAbsolutePath() +
                                                "/Trident Wallpapers/" +
                                                wallpaper.getName() + ".jpg");
                                // A file already at that path is left untouched, whatever produced
                                // it.
                                if (wallpaperFile.exists()) {
                                    Snackbar snackbar =
                                            Snackbar.make(coordinatorLayout, "Wallpaper is already downloaded",
                                                    Snackbar.LENGTH_LONG);
                                    View sbView = snackbar.getView();
                                    sbView.setBackgroundColor(
                                            ContextCompat.getColor(context, R.color.snackbar));
                                    snackbar.show();
                                }
                                else
                                {
                                    try {
                                        wallpaperFile.createNewFile();
                                        FileOutputStream ostream = new FileOutputStream(
                                                wallpaperFile);
                                        // Saves as JPEG at quality 50, whatever the source format
                                        // was.
                                        boolean written = bitmap.compress(
                                                Bitmap.CompressFormat.JPEG, 50, ostream);
                                        ostream.close();
                                        // A false return is sent through the same catch as an
                                        // IOException, so the file is removed and the failure is
                                        // shown.
                                        if (!written) {
                                            throw new IOException("Could not write " + wallpaperFile);
                                        }
                                        Snackbar snackbar = Snackbar.make(coordinatorLayout,
                                                R.string.download_finished, Snackbar.LENGTH_LONG);
                                        View sbView = snackbar.getView();
                                        sbView.setBackgroundColor(
                                                ContextCompat.getColor(context, R.color.snackbar));
                                        snackbar.show();
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                        // A partly written file would count as already downloaded.
                                        wallpaperFile.delete();
                                        Snackbar snackbar = Snackbar.make(coordinatorLayout,
                                                "Download failed", Snackbar.LENGTH_LONG);
                                        View sbView = snackbar.getView();
                                        sbView.setBackgroundColor(
                                                ContextCompat.getColor(context, R.color.snackbar));
                                        snackbar.show();
                                    }
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        Snackbar snackbar =
                                Snackbar.make(coordinatorLayout, "Download failed", Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.snackbar));
                        snackbar.show();
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        // Only logs here. The downloading Snackbar appears once the bitmap arrives
                        // in onBitmapLoaded.
                        if (placeHolderDrawable != null) {
                            Log.d("Debug", "Wallpaper is loading");
                        }
                    }
                };

                viewHolder.downloadWallpaper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Wallpapers downloaded");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, viewHolder.title.getText().toString());
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                        // Each click reloads the image, and the existence check in the callback
                        // decides whether anything is written.
                        Picasso.with(context).load(wallpaper.getUrl()).into(target);
                    }
                });
        }
    }

    @Override
    public int getItemCount() {
        return wallpapers.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Both leading positions share the placeholder type.
        switch (position) {
            case 0:
            case 1:
                return VIEW_TYPE_EMPTY;
            default:
                return VIEW_TYPE_NORMAL;
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Looks up the card_wallpaper views once, so binding does not search the layout again for each
     * row.
     */
    private static class NormalViewHolder extends RecyclerView.ViewHolder {
        View v;
        TextView title;
        ImageView icon;
        ImageView error;
        ImageView setWallpaper;
        ProgressBar progressBar;
        ImageView downloadWallpaper;

        NormalViewHolder(View v) {
            super(v);
            this.v = v;
            title = v.findViewById(R.id.card_wallpaper_title);
            icon = v.findViewById(R.id.card_wallpaper_image);
            error = v.findViewById(R.id.card_wallpaper_error);
            setWallpaper = v.findViewById(R.id.card_set_wallpaper);
            progressBar = v.findViewById(R.id.card_wallpaper_progress);
            downloadWallpaper = v.findViewById(R.id.download_image);
        }
    }
}

/*
 * Lists asset cards, each a title plus a status icon that also acts as a button. Rows 0 and 1 copy
 * a bundled asset directory into a folder under external storage. Row 2 checks whether a separate
 * app package is installed and, if not, opens its store listing. Binding a copy row calls
 * isInstalled, which compares the bundled file names with the files on disk and, as a side effect,
 * calls installAssets to attach the click listener with the state it found. A click that finishes
 * copying calls isInstalled again, so the icon and the listener both switch to the installed
 * state.
 */
package com.talsatro.trident.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talsatro.trident.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AssetRecyclerAdapter extends RecyclerView.Adapter<AssetRecyclerAdapter.ViewHolder> {
    /**
     * Card titles. Its length sets the row count, and only positions 0 to 2 get a status icon and
     * a click behaviour.
     */
    private String[] title;
    private Context context;

    public AssetRecyclerAdapter(Context context, String[] title) {
        this.context = context;
        this.title = title;

        // The parent folder is made first because mkdir creates one level only. Each call just
        // returns false when the folder already exists, and that result is ignored.
        File zooperFolder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/ZooperWidget/");
        zooperFolder.mkdir();

        File iconsFolder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/ZooperWidget/IconSets");
        iconsFolder.mkdir();

        File fontsFolder = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/ZooperWidget/Fonts");
        fontsFolder.mkdir();
    }

    @Override
    public AssetRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.card_asset, parent, false);
        return new AssetRecyclerAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AssetRecyclerAdapter.ViewHolder holder, int position) {
        holder.title.setText(title[position]);

        // Positions above 2 only get their title set and receive no drawable or listener here.
        switch (position) {
            case 0:
                // Checks the bundled IconSets directory against the IconSets folder. The same call
                // also registers this icon's click listener.
                final boolean isIconsInstalled = isInstalled("IconSets", "IconSets", holder.icon);
                holder.icon.setImageDrawable(isIconsInstalled ?
                        ContextCompat.getDrawable(context, getAttr(R.attr.ic_asset_installed)) :
                        ContextCompat.getDrawable(context, getAttr(R.attr.ic_asset_download)));
                break;
            case 1:
                // The bundled directory is the lower-case fonts, while the target folder on disk
                // is Fonts.
                final boolean isFontsInstalled = isInstalled("fonts", "Fonts", holder.icon);
                holder.icon.setImageDrawable(isFontsInstalled ?
                        ContextCompat.getDrawable(context, getAttr(R.attr.ic_asset_installed)) :
                        ContextCompat.getDrawable(context, getAttr(R.attr.ic_asset_download)));
                break;
            case 2:
                final boolean isZooperInstalled = isZooperInstalled();
                holder.icon.setImageDrawable(isZooperInstalled ?
                        ContextCompat.getDrawable(context, getAttr(R.attr.ic_asset_installed)) :
                        ContextCompat.getDrawable(context, getAttr(R.attr.ic_asset_download)));
                // The installed flag is fixed at bind time, so the listener keeps the state found
                // during this binding until the row is bound again.
                onClickZooper(holder.icon, isZooperInstalled);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return title.length;
    }

    private void onClickZooper(final ImageView imageView,
                               final boolean installed) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installed) {
                    Toast.makeText(context, R.string.zooper_already_installed, Toast.LENGTH_SHORT)
                            .show();
                }
                else
                {
                    // FLAG_ACTIVITY_NEW_TASK lets the view intent start from a Context that may
                    // not be an Activity, which Android otherwise rejects.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=org" +
                                    ".zooper.zwpro"))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
    }

    private boolean isZooperInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed. The GET_ACTIVITIES flag only adds detail that
            // is never read.
            context.getPackageManager().getPackageInfo("org.zooper.zwpro", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Resolves a theme attribute to the drawable resource id it points to in the application's
     * theme. It returns 0 when the theme does not set that attribute.
     */
    private int getAttr(int attr) {
        return context.getTheme()
                .obtainStyledAttributes(context.getApplicationInfo().theme, new int[] {
                        attr
                })
                .getResourceId(0, 0);
    }

    /**
     * Attaches the click behaviour of a copy row. isInstalled is captured when the listener is
     * made, so after a successful copy the later isInstalled call replaces this listener with one
     * built on the new state.
     */
    private void installAssets(final String assets,
                               final String saveAssets,
                               final ImageView imageView,
                               final boolean isInstalled) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInstalled) {

                    AssetManager assetManager = context.getAssets();

                    String[] files = null;
                    try {
                        files = assetManager.list(assets);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Prints each listed asset name to standard output before any copying starts.
                    for (String str : files) {
                        System.out.println(str);
                    }

                    // Copies the files one at a time into ZooperWidget/saveAssets under the same
                    // names. The constructor has already made those folders.
                    for (String filename : files) {
                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            in = assetManager.open(assets + "/" + filename);
                            out = new FileOutputStream(
                                    Environment.getExternalStorageDirectory().toString() +
                                            "/ZooperWidget/" + saveAssets + "/" + filename);
                            copyFile(in, out);
                            in.close();
                            out.flush();
                            out.close();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // Closes what was opened, and removes a partly copied file so that it
                            // does not count as installed.
                            try {
                                if (in != null) {
                                    in.close();
                                }
                                // out is only non-null once FileOutputStream has opened the target
                                // path, so the delete only touches the file this attempt was
                                // writing.
                                if (out != null) {
                                    out.close();
                                    new File(Environment.getExternalStorageDirectory().toString() +
                                            "/ZooperWidget/" + saveAssets + "/" + filename).delete();
                                }
                            }
                            catch (IOException closeError) {
                                closeError.printStackTrace();
                            }
                            Toast.makeText(context, String.format(context.getString(R.string.assets_not_installed),
                                    saveAssets), Toast.LENGTH_SHORT).show();
                            // Returning skips the remaining files. On the next bind, the deleted
                            // file makes isInstalled report the row as not installed.
                            return;
                        }
                    }
                    // Rechecks the disk instead of assuming success. Through isInstalled it also
                    // swaps the listener to the already-installed branch.
                    imageView.setImageDrawable(isInstalled(assets, saveAssets, imageView) ?
                            ContextCompat.getDrawable(context, getAttr(R.attr.ic_asset_installed))
                            : ContextCompat.getDrawable(context,
                                    getAttr(R.attr.ic_asset_download)));

                    Toast.makeText(context, String.format(context.getResources().getString(R.string.assets_installed),
                            saveAssets), Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(context,
                            String.format(context.getResources().getString(R.string.assets_already_installed),
                                    saveAssets), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    /**
     * Returns true only when every name in the bundled directory exists under
     * ZooperWidget/saveAssets. For example, with three bundled icons and two on disk, it stops at
     * the missing one and returns false.
     */
    private boolean isInstalled(String assets,
                                String saveAssets,
                                ImageView imageView) {
        AssetManager assetManager = context.getAssets();

        String[] files = null;
        ArrayList<Boolean> allInstalled = new ArrayList<>();
        try {
            files = assetManager.list(assets);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        for (String filename : files) {
            File file = new File(Environment.getExternalStorageDirectory().toString() +
                    "/ZooperWidget/" + saveAssets + "/" + filename);
            boolean exists = file.exists();
            allInstalled.add(exists);
            // The first missing file decides the result, so later files are not checked.
            if (!exists) {
                installAssets(assets, saveAssets, imageView, false);
                return false;
            }
        }
        // Reached only when every listed file was found. An empty bundled directory also ends here
        // and counts as installed.
        installAssets(assets, saveAssets, imageView, !allInstalled.contains(false));
        return !allInstalled.contains(false);
    }

    private void copyFile(InputStream in,
                          OutputStream out) throws IOException {
        // Copies in 1024-byte chunks and writes only the bytes actually read, so a 2500-byte file
        // goes out as 1024, 1024 and 452. Neither stream is closed here; the caller does that.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Holds the title and status icon found in the card_asset layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View v;
        TextView title;
        ImageView icon;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            title = v.findViewById(R.id.card_asset_title);
            icon = v.findViewById(R.id.card_asset_icon);
        }
    }
}

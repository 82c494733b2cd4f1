/*
 * Builds one list screen at a time and swaps it when a menu item is chosen. onCreate finds the two
 * views, asks for storage writing, schedules the daily reminder through
 * NotificationEventReceiver.setupAlarm and shows the wallpapers. Later, onOptionsItemSelected
 * hands each menu id to showScreen, which reads that screen's arrays from resources and puts a new
 * adapter on the shared list. showScreen relies on the view fields that onCreate fills, so it
 * can't run earlier.
 */
package com.talsatro.trident;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.talsatro.trident.adapter.AssetRecyclerAdapter;
import com.talsatro.trident.adapter.FaqRecyclerAdapter;
import com.talsatro.trident.adapter.WallpaperRecyclerAdapter;
import com.talsatro.trident.adapter.WidgetRecyclerAdapter;
import com.talsatro.trident.broadcast_recievers.NotificationEventReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of the four screens in a single list; the options menu switches between them. Opens
 * on the wallpapers.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult checks, so answers to other permission requests
     * are ignored.
     */
    private static final int REQUEST_STORAGE = 1;
    /**
     * Handed to the wallpaper adapter; the tests look for its messages inside this layout.
     */
    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // Without a layout manager the RecyclerView lays out no rows at all.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapters make their folders on external storage when they are created, so the
        // screen is built again once writing is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
        // Runs on every creation, including after recreate, and the repeating alarm is replaced
        // each time, so each launch moves the next reminder to a day after it.
        NotificationEventReceiver.setupAlarm(this);
        // The permission answer arrives later, so the wallpapers are shown at once either way.
        showScreen(R.id.menu_wallpapers);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled; only the first entry is read because
        // only one permission was asked.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Recreating runs onCreate again, so the app returns to the wallpapers screen
            // whichever screen was open.
            recreate();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids that showScreen doesn't know give false and so reach the superclass.
        return showScreen(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /**
     * Returns true for the four screen ids and false for any other, and leaves the list unchanged
     * in that case.
     */
    private boolean showScreen(int menuId) {
        Resources res = getResources();
        switch (menuId) {
            case R.id.menu_wallpapers:
                String[] names = res.getStringArray(R.array.wallpaper_names);
                String[] urls = res.getStringArray(R.array.wallpaper_urls);
                ArrayList<Wallpaper> wallpapers = new ArrayList<>();
                // Names and addresses are paired by index: urls needs at least as many entries as
                // names or this loop throws, and extra urls are dropped, so 3 names and 4 urls
                // give 3 wallpapers.
                for (int i = 0; i < names.length; i++) {
                    wallpapers.add(new Wallpaper(names[i], urls[i]));
                }
                recyclerView.setAdapter(
                        new WallpaperRecyclerAdapter(this, wallpapers, coordinatorLayout));
                return true;
            case R.id.menu_widgets:
                TypedArray previewIds = res.obtainTypedArray(R.array.widget_previews);
                List<Bitmap> previews = new ArrayList<>();
                // Every preview is decoded up front, on the main thread, each time this screen is
                // shown.
                for (int i = 0; i < previewIds.length(); i++) {
                    previews.add(BitmapFactory.decodeResource(res, previewIds.getResourceId(i, 0)));
                }
                // Returns the TypedArray to the system; it must not be read after this, which is
                // why all the ids are taken inside the loop first.
                previewIds.recycle();
                recyclerView.setAdapter(new WidgetRecyclerAdapter(this,
                        res.getStringArray(R.array.widget_titles), previews));
                return true;
            case R.id.menu_assets:
                recyclerView.setAdapter(
                        new AssetRecyclerAdapter(this, res.getStringArray(R.array.asset_titles)));
                return true;
            case R.id.menu_faq:
                recyclerView.setAdapter(new FaqRecyclerAdapter(this,
                        res.getStringArray(R.array.faq_questions),
                        res.getStringArray(R.array.faq_answers)));
                return true;
            default:
                return false;
        }
    }
}

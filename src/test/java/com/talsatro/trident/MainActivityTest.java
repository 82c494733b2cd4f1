/*
 * Drives MainActivity under Robolectric through its list. start gives each test a fresh activity
 * already showing the wallpapers, and show switches screens through the options menu. row lays the
 * list out so that a bound row exists at a position, and waitFor alternates looper time with real
 * sleeps so that background image loads and file writes can finish. Screens begin with rows that
 * aren't entries of their arrays: two on the wallpapers and FAQ screens, one on widgets and none
 * on assets.
 */
package com.talsatro.trident;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsatro.trident.adapter.WallpaperRecyclerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void start() {
        // setupActivity runs create, start and resume, so onCreate has already put the wallpapers
        // adapter on the list.
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.recycler_view);
    }

    /** Lets the main looper and the loading threads run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each with 50 ms of looper time (15 s in all) so that posted
        // main-thread work runs and 10 ms of real sleep (3 s in all) so that worker threads get
        // time; the assert below fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private View row(int position) {
        list.scrollToPosition(position);
        // Scrolling only records the position; the measure and layout passes make the RecyclerView
        // create and bind the holder, and without them findViewHolderForAdapterPosition gives
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void show(int menuId) {
        // clickMenuItem returns what onOptionsItemSelected returned, so this fails for any id that
        // showScreen doesn't handle.
        assertTrue(shadowOf(activity).clickMenuItem(menuId));
    }

    private boolean loaded(View row) {
        // The progress view goes away once loading ends, whether or not the image came, so the
        // error test waits on it too.
        return row.findViewById(R.id.card_wallpaper_progress).getVisibility() == View.GONE;
    }

    @Test
    public void wallpapersShowEveryNameAndThumbnail() throws Exception {
        String[] names = activity.getResources().getStringArray(R.array.wallpaper_names);
        // Two rows come before the wallpapers, so 5 names give 7 items and name i sits at position
        // i + 2.
        assertEquals(names.length + 2, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            View row = row(i + 2);
            assertEquals(names[i], text(row, R.id.card_wallpaper_title));
            waitFor(() -> loaded(row));
            assertNotNull(((ImageView) row.findViewById(R.id.card_wallpaper_image)).getDrawable());
            assertEquals(View.INVISIBLE, row.findViewById(R.id.card_wallpaper_error).getVisibility());
        }
    }

    @Test
    public void wallpaperThatCannotLoadShowsErrors() throws Exception {
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();
        // Points at an asset that is not packaged, so the load must fail.
        wallpapers.add(new Wallpaper("Missing", "file:///android_asset/wallpapers/missing.png"));
        CoordinatorLayout coordinator = activity.findViewById(R.id.coordinator_layout);
        list.setAdapter(new WallpaperRecyclerAdapter(activity, wallpapers, coordinator));
        View row = row(2);
        waitFor(() -> loaded(row));
        ImageView error = row.findViewById(R.id.card_wallpaper_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNotNull(error.getDrawable());

        row.findViewById(R.id.download_image).performClick();
        waitFor(() -> snackbarShows("Download failed"));
        row.findViewById(R.id.card_set_wallpaper).performClick();
        waitFor(() -> snackbarShows(activity.getString(R.string.wallpaper_error)));
    }

    @Test
    public void setIconPutsBitmapOnWallpaperManager() throws Exception {
        row(2).findViewById(R.id.card_set_wallpaper).performClick();
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        // The shadow keeps the bitmap set for each flag, so a non-null system bitmap shows that
        // setBitmap ran.
        waitFor(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
    }

    @Test
    public void downloadSavesOnceUnderTridentWallpapers() throws Exception {
        String name = activity.getResources().getStringArray(R.array.wallpaper_names)[0];
        File file = new File(Environment.getExternalStorageDirectory(), "Trident Wallpapers/" + name + ".jpg");
        View download = row(2).findViewById(R.id.download_image);
        download.performClick();
        waitFor(() -> file.length() > 0);

        // Replaces the saved file with three known bytes; the second download must leave them as
        // they are and only report that the wallpaper is already there.
        byte[] kept = {1, 2, 3};
        Files.write(file.toPath(), kept);
        download.performClick();
        waitFor(() -> snackbarShows("Wallpaper is already downloaded"));
        assertArrayEquals(kept, Files.readAllBytes(file.toPath()));
    }

    private boolean snackbarShows(String message) {
        ArrayList<View> found = new ArrayList<>();
        // A TextView matches when its text contains the message, ignoring case.
        activity.findViewById(R.id.coordinator_layout).findViewsWithText(found, message, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void widgetsShowTitlesWithPreviews() {
        show(R.id.menu_widgets);
        String[] titles = activity.getResources().getStringArray(R.array.widget_titles);
        assertEquals(titles.length + 1, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            View row = row(i + 1);
            assertEquals(titles[i], text(row, R.id.card_widgets_title));
            assertNotNull(((ImageView) row.findViewById(R.id.card_widgets_preview)).getDrawable());
        }
    }

    @Test
    public void assetCardsCopyEveryFileOnce() throws Exception {
        show(R.id.menu_assets);
        // Each pair is the asset folder to copy and the folder it lands in under ZooperWidget; row
        // 0 takes the first pair and row 1 the second.
        String[][] sets = {{"IconSets", "IconSets"}, {"fonts", "Fonts"}};
        for (int i = 0; i < sets.length; i++) {
            ImageView icon = row(i).findViewById(R.id.card_asset_icon);
            // The files are checked right after the click with no waiting, so the copy must finish
            // during the click.
            icon.performClick();
            String[] files = activity.getAssets().list(sets[i][0]);
            assertTrue(files.length > 0);
            File target = new File(Environment.getExternalStorageDirectory(), "ZooperWidget/" + sets[i][1]);
            for (String file : files) {
                assertTrue(new File(target, file).length() > 0);
            }
            assertEquals(R.drawable.ic_asset_installed, shadowOf(icon.getDrawable()).getCreatedFromResId());

            File first = new File(target, files[0]);
            // Shrinks the first copied file to one byte; a second click that copied again would
            // make it longer.
            Files.write(first.toPath(), new byte[] {7});
            icon.performClick();
            assertEquals(1, first.length());
        }
    }

    @Test
    public void zooperCardOpensStorePageWhenNotInstalled() {
        show(R.id.menu_assets);
        // No app of that package is installed under Robolectric, so the card opens a store page
        // whose id parameter names the package.
        row(2).findViewById(R.id.card_asset_icon).performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("org.zooper.zwpro", intent.getData().getQueryParameter("id"));
    }

    @Test
    public void faqShowsEveryAnswerAndTutorialLink() {
        show(R.id.menu_faq);
        String[] questions = activity.getResources().getStringArray(R.array.faq_questions);
        String[] answers = activity.getResources().getStringArray(R.array.faq_answers);
        for (int i = 0; i < questions.length; i++) {
            // FAQ entries start at row 2; row 1 is the tutorial link that is clicked below.
            View row = row(i + 2);
            assertEquals(questions[i], text(row, R.id.card_faq_title));
            assertEquals(answers[i], text(row, R.id.card_faq_description));
        }
        row(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.tutorial_link), intent.getDataString());
    }
}

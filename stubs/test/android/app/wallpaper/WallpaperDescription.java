// Stand-in on the test class path only: Robolectric 4.18.1's WallpaperManager shadow names this class
// of a newer SDK than 35, and WallpaperManager.setBitmap fails without it.
package android.app.wallpaper;

/**
 * Declares no members, unlike the platform class.
 */
public final class WallpaperDescription {
}

/*
 * Holds a name and an image address set once in the constructor; with no setters, neither changes
 * afterwards.
 */
package com.talsatro.trident;

/**
 * One wallpaper of the wallpapers screen: the name shown on its card and the address of its image.
 */
public class Wallpaper {
    private String name;
    private String url;

    public Wallpaper(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

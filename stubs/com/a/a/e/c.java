/*
 * Stand-in for the Flickr client library's photo (obfuscated names): title and URLs.
 */
package com.a.a.e;

public final class c {

    private final String title;
    private final String url;

    public c(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String b() {
        return title;
    }

    /** The small square URL. The folder service keeps one file per photo, for every size. */
    public String d() {
        return url;
    }

    /** The large URL. */
    public String e() {
        return url;
    }
}

/*
 * Stand-in for the Flickr client library's photo list (obfuscated name): one page of photos.
 */
package com.a.a.e;

import java.util.ArrayList;

public final class e extends ArrayList<c> {
}

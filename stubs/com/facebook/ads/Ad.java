/*
 * Stand-in for an ad of Facebook's Audience Network (the banner view is one).
 */
package com.facebook.ads;

public interface Ad {
}

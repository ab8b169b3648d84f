/*
 * Stand-in for the Flickr client library's OAuth token pair (obfuscated names).
 */
package com.a.a.c;

public final class d {

    private final String token;
    private final String secret;

    public d(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String a() {
        return token;
    }

    public String b() {
        return secret;
    }
}

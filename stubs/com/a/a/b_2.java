/*
 * Stand-in for the Flickr client library's error answer (obfuscated name): Flickr's error code
 * and message, e.g. 98 "Invalid auth token", 1 "User not found".
 */
package com.a.a;

public final class b_2 extends Exception {

    private final String code;

    public b_2(String code, String message) {
        super(message);
        this.code = code;
    }

    public String a() {
        return code;
    }
}

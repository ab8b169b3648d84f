/*
 * Stand-in for the Flickr client library's user (obfuscated names): id and user name.
 */
package com.a.a.d;

public final class b {

    private String id;
    private String userName;

    public String a() {
        return id;
    }

    public void a(String id) {
        this.id = id;
    }

    public String b() {
        return userName;
    }

    public void b(String userName) {
        this.userName = userName;
    }
}

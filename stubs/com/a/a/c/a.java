/*
 * Stand-in for the Flickr client library's OAuth holder (obfuscated names): a token pair and,
 * once signed in, the user it belongs to.
 */
package com.a.a.c;

public final class a {

    private d token;
    private com.a.a.d.b user;

    public d a() {
        return token;
    }

    public void a(d token) {
        this.token = token;
    }

    public com.a.a.d.b b() {
        return user;
    }

    public void a(com.a.a.d.b user) {
        this.user = user;
    }
}

/*
 * Stand-in for the Flickr client library's request context (obfuscated names): one per thread,
 * holding the OAuth token that the calls made on that thread are signed with.
 */
package com.a.a;

public final class f_2 {

    private static final ThreadLocal<f_2> contexts = new ThreadLocal<f_2>() {
        @Override
        protected f_2 initialValue() {
            return new f_2();
        }
    };

    private com.a.a.c.a oauth;

    public static f_2 a() {
        return contexts.get();
    }

    public void a(com.a.a.c.a oauth) {
        this.oauth = oauth;
    }

    public com.a.a.c.a b() {
        return oauth;
    }
}

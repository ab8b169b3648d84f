/*
 * Stand-in for the Flickr client library's entry point (obfuscated names): it hands out the
 * interfaces the app uses, all working on the folder service of the transport d_2 (see there).
 */
package com.a.a;

public final class a_2 {

    private final d_2 transport;

    public a_2(String apiKey, String sharedSecret, d_2 transport) {
        this.transport = transport;
    }

    /** The OAuth interface. */
    public com.a.a.c.c a() {
        return new com.a.a.c.c(transport);
    }

    /** The interestingness interface: the public photos. */
    public com.a.a.b.a b() {
        return new com.a.a.b.a(transport);
    }

    /** The people interface. */
    public com.a.a.d.a c() {
        return new com.a.a.d.a(transport);
    }
}

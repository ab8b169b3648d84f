/*
 * Stand-in for the Flickr client library's people interface (obfuscated names), against the
 * folder service (see com.a.a.d_2). The photostream is signed: it needs an access token that the
 * service issued on the calling thread's request context (com.a.a.f_2).
 */
package com.a.a.d;

import com.a.a.b_2;
import com.a.a.d_2;
import com.a.a.f_2;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public final class a {

    private final d_2 transport;

    public a(d_2 transport) {
        this.transport = transport;
    }

    /** The user's information. */
    public b a(String userId) throws IOException, b_2 {
        File dir = transport.userDir(userId);
        b user = new b();
        user.a(dir.getName());
        user.b(dir.getName());
        return user;
    }

    /** One page of the user's photostream; the extras are ignored, every photo has its URLs. */
    public com.a.a.e.e a(String userId, Set extras, int page) throws IOException, b_2 {
        com.a.a.c.a oauth = f_2.a().b();
        transport.token("access", oauth == null ? null : oauth.a());
        return transport.page(transport.photos(transport.userDir(userId)), page);
    }
}

/*
 * Stand-in for the Flickr client library's OAuth interface (obfuscated names), against the folder
 * service (see com.a.a.d_2): a request token, the user's authorization of it (on Flickr a web
 * page; here the user names the account), and its exchange for an access token.
 */
package com.a.a.c;

import com.a.a.b_2;
import com.a.a.d_2;

import java.io.IOException;
import java.util.Properties;

public final class c {

    private final d_2 transport;

    public c(d_2 transport) {
        this.transport = transport;
    }

    /** A new request token. */
    public a a() throws IOException {
        Properties token = transport.newToken("request");
        a oauth = new a();
        oauth.a(new d(token.getProperty("token"), token.getProperty("secret")));
        return oauth;
    }

    /** Authorizes the request token for the user; returns the verifier. */
    public String a(d requestToken, String userName) throws IOException, b_2 {
        Properties token = transport.token("request", requestToken);
        String userId = transport.userDir(userName).getName();
        token.setProperty("user", userId);
        token.setProperty("verifier", d_2.randomHex());
        transport.saveToken(token);
        return token.getProperty("verifier");
    }

    /** Exchanges an authorized request token and its verifier for an access token and its user. */
    public a b(d requestToken, String verifier) throws IOException, b_2 {
        Properties request = transport.token("request", requestToken);
        if (verifier == null || !verifier.equals(request.getProperty("verifier"))) {
            throw new b_2("99", "Invalid verifier");
        }
        transport.deleteToken(request);
        Properties access = transport.newToken("access");
        access.setProperty("user", request.getProperty("user"));
        transport.saveToken(access);
        a oauth = new a();
        oauth.a(new d(access.getProperty("token"), access.getProperty("secret")));
        com.a.a.d.b user = new com.a.a.d.b();
        user.a(access.getProperty("user"));
        user.b(access.getProperty("user"));
        oauth.a(user);
        return oauth;
    }
}

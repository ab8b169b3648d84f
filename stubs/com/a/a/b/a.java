/*
 * Stand-in for the Flickr client library's interestingness interface (obfuscated names): the
 * public list, every photo of the folder service (see com.a.a.d_2), unsigned.
 */
package com.a.a.b;

import com.a.a.d_2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class a {

    private final d_2 transport;

    public a(d_2 transport) {
        this.transport = transport;
    }

    /** One page of the public photos; the extras are ignored, every photo has its URLs. */
    public com.a.a.e.e a(Set extras, int page) throws IOException {
        List<File> photos = new ArrayList<File>();
        for (File userDir : transport.userDirs()) {
            photos.addAll(transport.photos(userDir));
        }
        return transport.page(photos, page);
    }
}

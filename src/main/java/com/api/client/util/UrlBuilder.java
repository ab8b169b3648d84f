/*
 * Builds https URLs from a host, an optional port, a path and query parameters, percent-encoding
 * each parameter value through urlEncode.
 */
package com.api.client.util;

import com.api.client.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public final class UrlBuilder {

  public static URL buildUrl(String host, int port, String path, List<NameValuePair> parameters) throws MalformedURLException {
    StringBuffer url = new StringBuffer();
    url.append("https://");
    url.append(host);
    
    // Any positive port other than https's 443 is written, so 8443 gives "host:8443".
    if ((port > 0) & (port != 443)) {
      url.append(":");
      url.append(port);
    }
    url.append(path == null ? "/" : path);
    Iterator<NameValuePair> it = parameters.iterator();
    if (it.hasNext()) {
      url.append("?");
    }
    while (it.hasNext()) {
      NameValuePair pair = it.next();
      url.append(pair.getName());
      url.append("=");
      Object value = pair.getValue();
      if (value != null) {
        url.append(urlEncode(value.toString()));
      }
      if (it.hasNext()) {
        url.append("&");
      }
    }
    return new URL(url.toString());
  }
  
  
  /**
   * Turns URLEncoder's form encoding into percent-encoding. A literal "+" has already become %2B,
   * so any "+" left stands for a space and becomes %20. "*" is escaped, and %7E goes back to "~",
   * so "a b*~" becomes "a%20b%2A~".
   */
  public static String urlEncode(String value) {
    try {
      value = URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always supported
    }
    StringBuffer encoded = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char f = value.charAt(i);
      if (f == '*') {
        encoded.append("%2A");
      } else if (f == '+') {
        encoded.append("%20");
      } else if (f == '%' && (i +1) < value.length()
                          && value.charAt(i +1) == '7'
                          && value.charAt(i +2) == 'E') {
        encoded.append('~');
        i += 2;
      } else {
        encoded.append(f);
      }
    }
    return encoded.toString();
  }

}

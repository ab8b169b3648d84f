/*
 * A NameValuePair with null name and value, created only within its package.
 */
package com.api.client.param;

import com.api.client.NameValuePair;

public final class EmptyPair extends NameValuePair {

  protected EmptyPair() {
    super(null, null);
  }
  
}

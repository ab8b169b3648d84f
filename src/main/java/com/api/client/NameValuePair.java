/*
 * Immutable pair of a parameter name and an untyped value, both fixed at construction and only
 * read back through the two getters.
 */
package com.api.client;

/**
 * A request parameter: a name with its value.
 */
public class NameValuePair {

  private final String name;

  private final Object value;

  public NameValuePair(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }

}

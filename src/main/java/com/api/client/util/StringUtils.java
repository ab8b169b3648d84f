/*
 * Small string helpers: a pattern that recognises accessor method names, a splitter on a literal
 * delimiter, and a joiner.
 */
package com.api.client.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public final class StringUtils {

  public static final Pattern accessorPattern = Pattern.compile("^is|^get");
  
  
  /**
   * Splits on the delimiter as literal text, not as a regex. An empty piece at the start or
   * between delimiters is kept, but a trailing one is dropped, so "a,,b," gives ["a", "", "b"]. A
   * string without the delimiter comes back as the only element.
   */
  public static String[] split(String string, String delimeter) {
    int index = string.indexOf(delimeter);
    if (index != -1) {
      List<String> list = new ArrayList<String>();
      int pos = 0;
      while (index != -1) {
        list.add(string.substring(pos, index));
        pos = index + delimeter.length();
        index = string.indexOf(delimeter, pos);
      }
      if (pos != string.length()) {
        list.add(string.substring(pos));
      }
      String[] array = new String[list.size()];
      int i = 0;
      Iterator<String> it = list.iterator();
      while (it.hasNext()) {
        array[i++] = it.next();
      }
      return array;
    } else {
      return new String[] {string};
    }
  }
  
  
  /**
   * Puts the delimiter only between elements, so an empty collection gives "".
   */
  public static String join(Collection<String> data, String delimeter) {
    StringBuffer buffer = new StringBuffer();
    Iterator<String> it = data.iterator();
    while (it.hasNext()) {
      buffer.append(it.next());
      if (it.hasNext()) {
        buffer.append(delimeter);
      }
    }
    return buffer.toString();
  }
  
}

/*
 * Holds one record's string fields and a count, with accessors for reading them and setters for
 * some of them. Equality works by reflection: equals calls each public method whose name begins
 * with "is" or "get" on both objects and compares the results. hashCode adds the field hashes
 * together directly.
 */
package com.api.client.model;

import com.api.client.util.StringUtils;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Record implements Serializable {

  private String name;
  private String label;
  private String category;
  private String description;
  private int count;
  private String extra;

  
  public final void setName(String name) {
    this.name = name;
  }
  
  
  public final void setLabel(String label) {
    this.label = label;
  }
  
  
  public final void setDescription(String description) {
    this.description = description;
  }
  
  
  public final void setExtra(String extra) {
    this.extra = extra;
  }

  public final String getName() {
    return name;
  }

  public final String getLabel() {
    return label;
  }

  public final String getCategory() {
    return category;
  }

  public final String getDescription() {
    return description;
  }

  public final int getCount() {
    return count;
  }

  public final String getExtra() {
    return extra;
  }


  /**
   * Only an object of exactly this class can be equal, because null and subclasses fail the class
   * check. A class-typed result is compared with its own equals. An int result, boxed to Integer
   * by invoke, is compared with Integer.equals. Any other return type is only printed.
   */
  @Override
  public final boolean equals(Object o) {
    if ((o == null) || (o.getClass() != getClass())) {
      return false;
    }
    Record that = (Record) o;
    Method methods[] = getClass().getMethods();
    for (int i = 0; i < methods.length; i++) {
      if (StringUtils.accessorPattern.matcher(methods[i].getName()).find()) {
        // getClass matches the accessor pattern but is inherited from Object and is not a field
        // accessor, so it is skipped.
        if (methods[i].getName().equals("getClass")) {
          continue;
        }
        try {
          Object o1 = methods[i].invoke(this, null);
          Object o2 = methods[i].invoke(that, null);
          String returnType = methods[i].getReturnType().toString();
          // Class.toString gives "class java.lang.String" for String, so a leading "class" marks a
          // class-typed result, while a primitive prints as a bare name such as "int".
          if (returnType.indexOf("class") == 0) {
            if (o1 != null && o2 != null && !o1.equals(o2)) {
              return false;
            }
          } else if (returnType.equals("int")) {
            if (!((Integer) o1).equals(o2)) {
              return false;
            }
          } else {
            System.out.println(methods[i].getName() + "|" + methods[i].getReturnType().toString());
          }
        } catch (IllegalAccessException e) {
          System.out.println("Size equals " + methods[i].getName() + " " + e);
        } catch (InvocationTargetException e) {
        } catch (Exception e) {
          System.out.println("Size equals " + methods[i].getName() + " " + e);
        }
      }
    }
    return true;
  }


  @Override
  public final int hashCode() {
    // Integer.hashCode is the int itself, so the hash starts at count plus one; with count 3 and
    // every field null the result is 4.
    int hash = new Integer(count).hashCode() + 1;
    if (extra != null) {
      hash += extra.hashCode();
    }
    if (description != null) {
      hash += description.hashCode();
    }
    if (label != null) {
      hash += label.hashCode();
    }
    if (category != null) {
      hash += category.hashCode();
    }
    if (name != null) {
      return hash + name.hashCode();
    }
    return hash;
  }  
  
}

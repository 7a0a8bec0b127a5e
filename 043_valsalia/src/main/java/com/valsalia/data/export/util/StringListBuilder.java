package com.valsalia.data.export.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Gathers names in order, each one once.
 */
public class StringListBuilder {
  private final ArrayList<String> names = new ArrayList<String>();

  public void addAll(Collection list) {
    for (Object o : list) {
      String s = String.valueOf(o);
      if (!names.contains(s))
        names.add(s);
    }
  }

  public Object[] toArray(String[] a) {
    return names.toArray(a);
  }
}

package com.valsalia.data.export.util2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class OrderedMap extends HashMap {

  private List order = new ArrayList();

  public void clear() {
    super.clear();
    order.clear();
  }

  public Object remove(Object _key) {

    order.remove(_key);
    return super.remove(_key);
  }

  public Object put(Object _oKey, Object _arg1) {
    Object prv = super.put(_oKey, _arg1);
    // Putting a key again moves it to the end of order.
    order.remove(_oKey);
    order.add(_oKey);
    return prv;
  }

  public Set keySet() {
    // Keys come back in insertion order.
    // Changes to this set do not affect the map.
    return new LinkedHashSet(order);
  }
}

/*
 * Holds a non-empty sequence of items as first plus the rest list. create folds repeated pairings
 * into one list. The accept methods succeed only when every item matches. The select methods
 * return the element's content or the attribute's value on a match and null otherwise.
 */
package com.valsalia.xml;

import com.valsalia.collect.ObjectList;

public class ValueList2 implements ContentModel {

  private Object first;
  private ObjectList rest = new ObjectList ();

  protected Object getFirst () {
    return first;
  }

  protected int restSize () {
    return rest.size();
  }

  protected Object restAt (int pos) {
    return rest.get(pos);
  }

  /**
   * Every instance starts with at least two items: first and one in rest.
   */
  public ValueList2 (Object first, Object second) {
    this.first = first;
    rest.add (second);
  }

  protected void addRest (Object node) {
    rest.add(node);
  }

  /**
   * When first is already a ValueList2 it is changed in place and returned, so create(create(a,
   * b), c) gives one list a, b, c rather than a nested one.
   */
  public static ValueList2 create (Object first, Object second) {
    ValueList2 value;
    if (first instanceof ValueList2) {
      value = (ValueList2)first;
      value.addRest (second);
    } else {
      value = new ValueList2 (first, second);
    }
    return value;
  }

  /**
   * Items are joined with no separator; first must not be null.
   */
  public String toString () {
    StringBuffer buf = new StringBuffer ();
    buf.append (first.toString ());
    if (rest != null) {
      for (int i=0 ; i<rest.size() ; i++) {
        buf.append (rest.get(i).toString ());
      }
    }
    return buf.toString ();
  }

  /**
   * Checks first, then each later item, and returns false at the first mismatch; true only if all
   * match.
   */
  public boolean acceptsElement (Attribute attr, boolean nameOnly) {
    if (XmlNodeHelper.matchesAttribute (attr, first, nameOnly)) {
      for (int i=0 ; i<rest.size() ; i++) {
        if (!XmlNodeHelper.matchesAttribute (attr, rest.get(i), nameOnly))
          return false;
      }
      return true;
    }
    return false;
  }

  public boolean acceptsAttribute (Element element, boolean nameOnly) {
    if (XmlNodeHelper.matchesNode (element, first, nameOnly)) {
      for (int i=0 ; i<rest.size() ; i++) {
        if (!XmlNodeHelper.matchesNode (element, rest.get(i), nameOnly))
          return false;
      }
      return true;
    }
    return false;
  }

  public Object selectAttribute (Element element, boolean nameOnly) {
    return acceptsAttribute (element, nameOnly) ? element.getContent () : null;
  }

  public Object selectElement (Attribute attr, boolean nameOnly) {
    return acceptsElement (attr, nameOnly) ? attr.value : null;
  }

  /**
   * Only the first item decides this; items in rest are not checked.
   */
  public boolean isSimple () {
    return XmlNodeHelper.isAttributeRef (first);
  }

}

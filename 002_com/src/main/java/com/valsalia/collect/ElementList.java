package com.valsalia.collect;

/**
 * The XML builder's stack of open elements (ArrayNodeList.elements): the parser's actions push a
 * start tag, peek the innermost open element to add content to it and pop it at its end tag.
 */
public class ElementList extends ObjectList {
  public ElementList(int capacity) {
    super(capacity);
  }

  public void push(Object obj) {
    add(obj);
  }

  /** The last element pushed, or null when the list is empty. */
  public Object peek() {
    return count == 0 ? null : elements[count - 1];
  }
}

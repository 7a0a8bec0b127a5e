/*
 * Node that wraps another BaseNode under the same driver, and registers its own listener with the
 * wrapped node's listener when one exists. After the base reset, reset drops every cache and the
 * attributes list, leaving them null.
 */
package com.valsalia.sql;

class WrapperNode extends BaseNode {
  protected BaseNode wrapped;
  protected com.dorlafen.global.ObjectIntMap byteCache;
  protected Object[] valueCache;
  protected transient boolean[] nullFlags;
  protected com.dorlafen.global.ObjectList rowCache;
  protected transient Object[] cachedValues=null;
  protected com.dorlafen.global.IndexedList attributes = new com.dorlafen.global.DoublyLinkedList();

  protected TargetNode getTargetNode() {
    // Null when the wrapped node is not a TargetNode.
    return (wrapped instanceof TargetNode ?
            (TargetNode) wrapped : null);
  }
  protected WrapperNode(BaseNode p) {
    this(p.driver);
    wrapped = p;
    if (p.listener != null) {
      listener = new Listener (this);
      p.listener.register(listener);
    }
  }
  protected WrapperNode(Driver d) {
    super(d);
  }

  @Override
  protected void reset(int state) {
    super.reset(state);
    byteCache = null;
    valueCache = null;
    nullFlags = null;
    rowCache = null;
    cachedValues = null;
    attributes = null;
  }
}

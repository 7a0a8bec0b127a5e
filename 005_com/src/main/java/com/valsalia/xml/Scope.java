/*
 * Links scopes into a chain in which each scope points to its parent and shares the root of the
 * first scope created.
 */
package com.valsalia.xml;

class Scope {
  protected Scope getRoot() {
    return root;
  }
  
  private Scope root, parent;

  private com.dorlafen.global.ObjectHashMap table;
  
  /**
   * A null argument makes this scope its own root with no parent.
   */
  protected Scope(Scope s) {
    if (s == null) {
      root = this;
    }
    else {
      parent = s;
      root = s.root;
    }
    table = new com.dorlafen.global.ObjectHashMap();
  }
  
  protected void define(String string, Object object, boolean b, Object object2) {
  }
  
  protected Object lookup(String string) throws XmlException {
    return null;
  }
  
}

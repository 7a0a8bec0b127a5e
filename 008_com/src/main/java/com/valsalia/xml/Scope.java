/*
 * Links nested scopes, each holding its own variable map, to a parent and to the shared outermost
 * root; here notifyChange does nothing and lookup returns null.
 */
package com.valsalia.xml;

import com.dorlafen.global.ObjectHashMap;

class Scope {
   private Scope root;
   private Scope parent;
   private ObjectHashMap variables;

   protected Scope getRoot() {
      return this.root;
   }

   protected Scope(Scope parent) {
      // A null parent makes this scope its own root.
      if(parent == null) {
         this.root = this;
      } else {
         this.parent = parent;
         this.root = parent.root;
      }

      this.variables = new ObjectHashMap();
   }

   protected void notifyChange(String name, Object newValue, boolean global, Object node) {
   }

   protected Object lookup(String name) throws XmlException2 {
      return null;
   }
}

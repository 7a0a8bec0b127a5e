/*
 * Keeps named elements in an ObjectList and guards each access with the instance monitor. Because
 * of this, size, array snapshot, positional read, positional removal, append and name lookup run
 * one at a time on a given list.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.NamedElement;

/**
 * <li>A thread-safe list whose elements can also be looked up by name.
 */
public abstract class AbstractObjectList implements ServerRegistry {
   private ObjectList items = new ObjectList();


   public synchronized int size() {
      return items.size();
   }

   public synchronized Object[] toArray() {
      return items.toArray();
   }

   public synchronized NamedElement getConnectionAt(int i) {
      return (NamedElement)items.get(i);
   }

   /**
    * Unlike getConnectionAt, this removes the element at i and returns it, so later elements move
    * down one place.
    */
   public synchronized NamedElement getByPosition(int i) {
      return (NamedElement)items.remove(i);
   }

   protected synchronized void add(NamedElement x, boolean shuffle) {
      items.add(x);
   }

   public synchronized NamedElement getConnectionByName(String name) {
      // A negative index means no match, and the method then returns null instead of throwing.
      int i = items.indexOf(name);
      NamedElement e = null;
      if (i >= 0) {
         e = (NamedElement)items.get(i);
      }
      return e;
   }

}

/*
 * Holds a catalog entry's names and two page lists, owned and used, which start empty.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.ObjectArrayList;

class CatalogEntry {
 String name;
 String path;
 String alias;
 String displayName;
 String tableName;
 ObjectArrayList ownedPagesSet;
 ObjectArrayList usedPagesSet;

 CatalogEntry()  {
  ownedPagesSet = new ObjectArrayList();
  usedPagesSet = new ObjectArrayList();
 }
 
 public String toString() {
  // A missing name is replaced by the default object text and kept, so later calls return that
  // stored value.
  if (name == null)
   name = super.toString();
  
  return name;
 }
}

/*
 * Holds the name fields and two object lists for one catalog entry; toString shows displayName.
 */
package com.valsalia.sql.access;

class CatalogObject {
  // The displayed name
  String displayName;
  
  String qualifiedName;
  
  String alternateName;
  
  String parentName;
  
  com.dorlafen.global.ObjectList propertiesMap  = new com.dorlafen.global.ObjectList();
  
  com.dorlafen.global.ObjectList linksMap       = new com.dorlafen.global.ObjectList();
  
  public String toString() {
    // A null displayName is filled once with the default Object text, so later calls return that
    // same value.
    if (displayName == null)
      displayName = super.toString();
    return displayName;
  }
}

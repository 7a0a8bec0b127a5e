/*
 * Gathers descriptive data for one table: its name, column names and types, key and index lists,
 * constraints, remarks and a flag word. Small helpers test flag bits and look up a name.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.ObjectList;

class TableInfo  {
  ObjectList columnNames = new ObjectList();
  StringBuffer sqlBuffer = new StringBuffer(250);
  String tableName;
  ObjectList primaryKeys = new ObjectList();
  String cachedString;
  ObjectList indexNames = new ObjectList();
  ObjectList foreignKeys = new ObjectList();
  ObjectList uniqueKeys = new ObjectList();
  int flags;
  String schemaName;
  ObjectList constraints = new ObjectList();
  String remarks;
  ObjectList columnTypes = new ObjectList();
  String description;
  String owner;
  String comment;
  
  public String toString() {
    
    // Computed on the first call and then returned unchanged.
    if (cachedString == null) {
      cachedString = super.toString();
    }
    
    return cachedString;
  }
  
  boolean isIndexed() {
    return (flags & 8) != 0;
  }
  
  boolean hasAccessFlags() {
    // True when bit 2 or bit 4 is set, for example flags of 2, 4 or 6.
    return (flags & 6) != 0;
  }
  
  /// Gets the position of the specified name among the index names, else among the primary keys.
  protected int indexOfName(String name) {
    
    for (int i = 0; i < this.indexNames.size(); i++) {
      if (name.equalsIgnoreCase((String) indexNames.get(i))) {
        return i;
      }
    }
    
    // Reached only when no index name matches, so the returned position then refers to primaryKeys
    // instead.
    for (int i = 0; i < this.primaryKeys.size(); i++) {
      if (name.equalsIgnoreCase((String) primaryKeys.get(i))) {
        return i;
      }
    }
    
    // Also returned when both lists are empty.
    return -1;
  }
  
}

package com.valsalia.sql.access;

import com.dorlafen.global.ObjectList;

class RelationInfo  {
  ObjectList columnList = new ObjectList();
  ObjectList indexList = new ObjectList();
  String cachedString;
  String name;
  String description;
  
  /// Converts the value to a string.
  public String toString() {
    // If the internal string is not set.
    if (this.cachedString == null) {
      // Computed once on the first call and reused afterwards.
      this.cachedString = super.toString();
    }
    
    return this.cachedString;
  }
}

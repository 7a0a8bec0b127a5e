/*
 * Contract for a store with size and capacity, clearing and compaction; two checks may throw
 * SQLException.
 */
package com.valsalia.util;

import java.sql.SQLException;

public interface Buffer {

  void clear();
  
  void compact();

  int size();
  
  boolean hasIndex(int index) throws SQLException;
  
  int capacity();

  boolean hasCapacity(int capacity) throws SQLException;
  
}

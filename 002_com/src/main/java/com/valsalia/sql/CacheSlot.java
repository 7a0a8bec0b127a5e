/*
 * Holds a count and a list of values, first sized for 10.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

class CacheSlot {
  int count;
  ObjectList values = new ObjectList(10);

  CacheSlot() {
  }

}

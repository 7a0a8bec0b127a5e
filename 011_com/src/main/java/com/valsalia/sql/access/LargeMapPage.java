/*
 * Adds an integer page cache and a fill counter to UsageMappedPage; the superclass constructor
 * reads the usage map at ptr.
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.ChunkReader;
import com.dorlafen.global.IntIntMap;

import java.sql.SQLException;

class LargeMapPage extends UsageMappedPage {

 IntIntMap pageCache = new IntIntMap(499);
 int fillCount = 0;

 protected LargeMapPage(byte[] buffer, int ptr, AccessDatabase ro, ChunkReader pr) throws SQLException {
  super(buffer, ptr, ro, pr);
 }

}

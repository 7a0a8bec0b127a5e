/*
 * Reads bytes at a position into arrays, reports whether a block index is cached, and closes;
 * failures surface as SQLException.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public interface BlockSource {
 
  int readAt(long filePos,byte[] dest) throws SQLException;
  
  int readRange(long position,byte[] array,int offset,int length) throws SQLException;

  public void close() throws SQLException;
	boolean isCached(int block_index) throws SQLException;
   
}

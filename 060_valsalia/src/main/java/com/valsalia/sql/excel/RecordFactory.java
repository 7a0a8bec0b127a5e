/*
 * Cache loader that builds a Workbook from the loaded file, which must be an AbstractFile, passing
 * the name, buffer size, open mode and config.
 */
package com.valsalia.sql.excel;

import java.sql.SQLException;

class RecordFactory implements com.valsalia.concurrent.CacheLoader{
  public Object load(String fileName, int openMode, Object file, int bufsize, com.valsalia.concurrent.FileConfig config, Object loadContext) throws SQLException {
      return new Workbook( fileName, (com.valsalia.concurrent.AbstractFile)file , bufsize , openMode , config);
  }
}

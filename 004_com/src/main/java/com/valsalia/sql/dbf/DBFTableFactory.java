/*
 * Builds a DbfTable2 for each table request, passing the name, file, creation mode and type, plus
 * the access mode, encoding and settings taken from the connection info.
 */
package com.valsalia.sql.dbf;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.TableFactory;
import com.valsalia.concurrent.VirtualFile;

import java.sql.SQLException;

/**
 * Creates the DBF table instances.
 */
final class DBFTableFactory implements TableFactory {

  protected DBFTableFactory() {
  }
  @Override
  public Object createTable(String tableName, int sType, Object file,
                            int creationMode, ConnectionInfo flags, Object obj) throws
      SQLException {
    // The file argument must be a VirtualFile, otherwise this cast throws ClassCastException.
    return new DbfTable2(tableName, (VirtualFile) file, creationMode,
                                 sType, flags.accessMode,
                                 flags.encoding, flags.settings);
  }
}

/*
 * Builds a shared table object for a named table from resourceInfo, which must be a two-element
 * array holding the storage file and then the owning connection. The table definition comes from
 * the given storage or is looked up on the connection by name, then by the file's canonical key;
 * failing that, it is built from the path when that is a regular file. Returns null when no
 * definition results.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.concurrent.TableFactory;

import java.sql.SQLException;

final class CobolRecordFactory implements TableFactory {
  @Override
  public Object createTable(String name, int mode, Object resourceInfo,
                                  int vsamProcessor,
                                  ConnectionInfo info, Object usingStorage) throws SQLException {
    StorageFile fullPath = (StorageFile) ( (Object[]) resourceInfo)[0];
    CobolConnection connection = (CobolConnection) ( (Object[]) resourceInfo)[1];
    CobolTableMeta tableDef = null;

    if (usingStorage == null) {
      usingStorage = connection.dataFiles.findByName(name);
      if (usingStorage == null) {
        usingStorage = connection.dataFiles.findByKey(fullPath.getCanonicalKey());
      }
    }
    if (usingStorage instanceof CobolTableMeta) {
      tableDef = (CobolTableMeta) usingStorage;
      // A definition with neither table name nor connection is rebuilt when a copybook is found
      // for the path; if the rebuild returns null, the existing definition is kept.
      if (tableDef.tableName == null && tableDef.connection == null
          && CobolConnection.findCopybookFile(connection, fullPath) != null) {
        CobolTableMeta td2 = CobolConnection.buildTableDefinition(connection, fullPath, vsamProcessor, mode, info);
        if (td2 != null) {
          tableDef = td2;
        }
      }
    }
    else if (fullPath.isFile()) {
      tableDef = CobolConnection.buildTableDefinition(connection, fullPath, vsamProcessor, mode, info);
    }

    if (tableDef != null) {
      return new CobolSharedTable(name, fullPath, tableDef, vsamProcessor, mode, info.accessMode,
                     info.lockType,info.cacheSetting);
    }
    return null;
  }

  protected CobolRecordFactory() {
  }
}

package com.valsalia.sql.text;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.StorageOption;

import java.sql.SQLException;

/**
 * ANALYZE and REINDEX on a text table.
 */
final class TextIndexTool {
  private TextIndexTool() {
  }

  /**
   * Loads the table and returns its record count, read through the whole file when
   * parseDataFile is set.
   */
  static int analyze(boolean ifExists, TextTable table, String property, boolean parseDataFile, StorageOption[] storageSpec,
                     int accessMode, ConnectionInfo info) throws SQLException {
    TextSharedTable handle = table.getHandle();
    handle.ensureLoaded(info);
    return handle.countRecords(parseDataFile, info.lockTimeout);
  }

  /**
   * Rebuilds the table's index files, or those whose base names are listed, and returns how many
   * it rebuilt.
   */
  static int reindex(TextSharedTable handle, String name, ObjectList names, int mode, int accessMode, ConnectionInfo info)
      throws SQLException {
    handle.ensureLoaded(info);
    IndexSet indexes = handle.getIndexSet(info);
    if (indexes == null) {
      return 0;
    }
    ObjectList chosen = new ObjectList();
    for (VirtualFile file : indexes.indexFiles) {
      if (names == null || names.isEmpty() || names.contains(file.getBaseName())) {
        chosen.add(file);
      }
    }
    handle.reindex(chosen.toArray(new VirtualFile[0]), accessMode, info);
    return chosen.size();
  }
}

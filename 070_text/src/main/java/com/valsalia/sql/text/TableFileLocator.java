package com.valsalia.sql.text;

import com.valsalia.concurrent.VirtualFile;

/**
 * The index files beside a table file. A catalog file, named like the table with extension cgp
 * (csg for a CSV table), lists the table's index files; without one, an index file named like the
 * table is the table's index.
 */
final class TableFileLocator {
  private TableFileLocator() {
  }

  /** The table's catalog of index files. */
  static VirtualFile primaryFile(VirtualFile tableFile, boolean cslMode) {
    return tableFile.withExtension(cslMode ? "csg" : "cgp");
  }

  /** The index file named like the table, or null when there is none. */
  static VirtualFile fallbackFile(VirtualFile tableFile, boolean cslMode, int accessMode) {
    VirtualFile index = tableFile.withExtension(IndexSet.suffix(cslMode));
    return index.isFile() ? index : null;
  }
}

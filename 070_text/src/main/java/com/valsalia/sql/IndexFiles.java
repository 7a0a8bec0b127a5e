package com.valsalia.sql;

import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The index files a catalog file lists.
 */
public final class IndexFiles {
  private IndexFiles() {
  }

  /**
   * Adds each listed index file that exists beside the catalog to list, once, and returns how many
   * it added. A missing catalog lists none.
   */
  public static int collect(ObjectList list, VirtualFile catalog, int accessMode, String charset) throws SQLException {
    int added = 0;
    for (String name : names(catalog, charset)) {
      VirtualFile index = catalog.sibling(name);
      if (index != null && index.isFile() && !list.contains(index)) {
        list.add(index);
        added++;
      }
    }
    return added;
  }

  /** The names a catalog file lists, one a line, blank lines left out; none when it is missing. */
  static List<String> names(VirtualFile catalog, String charset) throws SQLException {
    List<String> names = new ArrayList<>();
    if (catalog == null || !catalog.isFile()) {
      return names;
    }
    RandomFile file = new RandomFile(catalog, 6, 0);
    try {
      ByteArrayBuffer line = new ByteArrayBuffer(100);
      byte[] scratch = new byte[512];
      long pos = 0;
      int n;
      while ((n = file.readLineAt(pos, line, scratch)) > 0) {
        pos += n;
        String name = line.getString(charset).trim();
        line.reset();
        if (name.length() > 0) {
          names.add(name);
        }
      }
    } finally {
      file.close();
    }
    return names;
  }
}

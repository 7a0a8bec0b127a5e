package com.valsalia.concurrent;

import com.valsalia.global.NameIndex;
import com.valsalia.global.ObjectList;

import java.sql.SQLException;

/**
 * A file that holds other files, an archive (CompressFile): the names of its entries in order, and
 * the entries by name in any case; close releases what it read them from (closeSource).
 */
abstract class FileContainer {

  protected ObjectList names = new ObjectList();

  protected NameIndex index = new NameIndex(32, true);

  /** Releases what the entries are read from. */
  protected abstract void closeSource() throws SQLException;

  public void close() throws SQLException {
    closeSource();
  }

  /** An entry's name with / between its folders and no leading /. */
  protected static String normalizeName(String name) {
    name = name.replace('\\', '/');
    while (name.startsWith("/"))
      name = name.substring(1);
    return name;
  }

  /** The names that end in .extension (in any case), all of them for none. */
  protected static String[] listNamesIn(ObjectList names, String extension) {
    ObjectList found = new ObjectList();
    String end = extension == null ? null : "." + extension.toLowerCase();
    for (int i = 0; names != null && i < names.size(); i++) {
      String name = (String) names.get(i);
      if (end == null || name.toLowerCase().endsWith(end))
        found.add(name);
    }
    String[] result = new String[found.size()];
    found.toArray(result);
    return result;
  }
}

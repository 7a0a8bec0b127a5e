package com.valsalia.sql;

import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.valsalia.concurrent.ResourcePath;

/**
 * The views of one catalog: the view file, the view definitions read from it in file order, each
 * view's slot among them by full path, the temporary views by full path, and the file's time when
 * it was last read.
 */
class CatalogCache {
    ResourcePath manager;
    final ObjectList values = new ObjectList();
    final ColumnMap indexMap = new ColumnMap(16);
    final ObjectHashMap tempViews = new ObjectHashMap();
    long timestamp;
}

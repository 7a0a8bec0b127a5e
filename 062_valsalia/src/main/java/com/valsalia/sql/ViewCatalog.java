package com.valsalia.sql;

import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;

/**
 * The views of one catalog, as BaseConnection keeps them: the view file (.vws) that holds the
 * CREATE VIEW statements of the persistent ones and when it was last read, their SQL texts in file
 * order with each view's index by qualified name, and the temporary views' SQL by name. Names
 * match without regard to case, as the engine's names do.
 */
class ViewCatalog {
    VirtualFile viewFile;
    long lastModified;
    final ObjectArrayList viewSqls = new ObjectArrayList();
    final IntHashtable viewIndexes = new IntHashtable(16, true);
    final ObjectHashtable temporaryViews = new ObjectHashtable(16, true);
}

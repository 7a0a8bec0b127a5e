package com.valsalia.sql;

import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.NameIndex;
import com.dorlafen.global.ObjectMap;

/**
 * The views of one catalog: the definitions kept in its view file, indexed by view name, and the
 * temporary views of the connection.
 */
class ViewRegistry {
    protected FileObject file;
    protected long lastModified;
    protected final ExprList definitions = new ExprList();
    protected final NameIndex index = new NameIndex(16, true);
    protected final ObjectMap temporaryViews = new ObjectMap(4, true);
}

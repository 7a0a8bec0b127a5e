package com.valsalia.sql;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;
import com.valsalia.storage.VfsEntry;

/**
 * The views of one catalog: the persistent ones read from the view file SOURCE (one CREATE VIEW
 * statement a line, in ROWSTORE, found by name through INDEXMAP; a dropped slot holds null), as
 * of its modification time SEQUENCE, and the temporary ones of the connection in STRINGMAP
 * (name to definition).
 */
class ViewCatalog {
    protected VfsEntry source;
    protected long sequence;
    protected final ObjectArrayList rowStore = new ObjectArrayList();
    protected final ObjectIntHashMap indexMap = new ObjectIntHashMap(16);
    protected final EncodingMap stringMap = new EncodingMap();
}

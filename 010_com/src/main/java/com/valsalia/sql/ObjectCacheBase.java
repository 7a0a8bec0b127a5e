/*
 * Shared fields for object caches: the row list, the object-to-int map and the EncodingMap start
 * empty, while source and sequence start as null and 0.
 */
package com.valsalia.sql;

import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;
import com.valsalia.storage.VfsEntry;

class ObjectCacheBase {
    protected VfsEntry source;
    protected long sequence;
    protected ObjectArrayList rowStore = new ObjectArrayList();
    protected ObjectIntHashMap indexMap = new ObjectIntHashMap(16, true);
    protected EncodingMap stringMap = new EncodingMap(16, true);

    protected ObjectCacheBase() {
    }
}

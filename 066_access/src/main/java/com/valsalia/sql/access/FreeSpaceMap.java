package com.valsalia.sql.access;

import com.valsalia.concurrent.RowSink;
import com.valsalia.global.IntMap;

/**
 * The usage map of the pages that still have free space, with the free space last seen on each
 * page and the page the last search chose.
 */
class FreeSpaceMap extends PageMap {
    IntMap cache = new IntMap(16);
    int lastPage;

    FreeSpaceMap(byte[] data, int offset, AccessDatabase db, RowSink session) {
        super(data, offset, db, session);
    }
}

package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * Finds a ByteKey in a list by its key bytes, through a probe whose key is set to the bytes sought.
 */
class KeySearch {

    /** The list's item whose key equals key, or null. */
    static ByteKey find(ObjectList list, ByteKey probe, byte[] key) {
        probe.key = key;
        int i = list.indexOf(probe);
        return i < 0 ? null : (ByteKey) list.get(i);
    }
}

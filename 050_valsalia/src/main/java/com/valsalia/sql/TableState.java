package com.valsalia.sql;

/**
 * Per-table shared state: a lock, a version number, and a row store with two lookup structures
 * that start empty.
 */
class TableState {
    protected com.valsalia.concurrent.SharedLock lock;
    protected long     version;
    protected com.valsalia.global.ObjectList     rowStore  = new com.valsalia.global.ObjectList();
    protected com.valsalia.global.SharedState    keyIndex = new com.valsalia.global.SharedState(16, true);
    protected com.valsalia.global.IndexResolver intIndex  = new com.valsalia.global.IndexResolver(16, true);
}

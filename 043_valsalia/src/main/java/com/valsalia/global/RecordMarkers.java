package com.valsalia.global;

/**
 * Row ids that stand for no record: HEADER is the one a table locks to change its header (block 0,
 * which holds no record, so its lock byte is the first one below the records' locks).
 */
public final class RecordMarkers {
    public static final byte[] HEADER = new byte[4];

    private RecordMarkers() {
    }
}

package com.valsalia.sql;

/**
 * The records a PACK goes through: from the first record to recordCount, pageSize records at a
 * time, in a file whose records start at headerSize.
 */
public class PackRange {
    public final int pageSize;
    public final int recordCount;
    public final int headerSize;

    public PackRange(int pageSize, int recordCount, int headerSize) {
        this.pageSize = pageSize;
        this.recordCount = recordCount;
        this.headerSize = headerSize;
    }
}

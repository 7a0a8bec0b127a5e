package com.valsalia.sql;

/**
 * A record's image before and after a change, for the index keys to follow.
 */
public class IndexMove {
    public final int recordNumber;
    public final RecordKey before;
    public final RecordKey after;

    public IndexMove(int recordNumber, RecordKey before, RecordKey after) {
        this.recordNumber = recordNumber;
        this.before = before;
        this.after = after;
    }
}

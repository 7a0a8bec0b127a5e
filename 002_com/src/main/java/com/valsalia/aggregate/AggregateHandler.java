package com.valsalia.aggregate;

import com.valsalia.concurrent.OpenOptions;

import java.sql.SQLException;

/**
 * What a grouping sort (RecordPageBuffer) tells about the aggregate data that follows each
 * record's key: dataLength bytes, started for a new group (reset, prepare), added to from each
 * record of the group (accumulate), written back into the kept record (finish) and read out for a
 * result row (evaluate).
 */
public abstract class AggregateHandler {
    /** Bytes of aggregate data in each record. */
    public int dataLength;

    public abstract void reset() throws SQLException;

    public abstract void prepare(byte[] data, int offset, int connectionId) throws SQLException;

    public abstract void accumulate(byte[] data, int offset, int connectionId, String charsetName)
        throws SQLException;

    public abstract void finish(byte[] data, int offset, int connectionId, String charsetName,
                                OpenOptions options) throws SQLException;

    public abstract void evaluate(byte[] data, int offset, int connectionId, String charsetName)
        throws SQLException;
}

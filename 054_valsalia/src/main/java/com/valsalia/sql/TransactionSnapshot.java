package com.valsalia.sql;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A snapshot that also keeps the rows its committed inserts added, with the change that added
 * each, so their locks are let go when the transaction ends.
 */
public class TransactionSnapshot extends SnapshotCenter {

    protected final Map<byte[], ChangeRecord> inserts = new LinkedHashMap<>();

    public TransactionSnapshot(int type) {
        super(type);
    }

    public synchronized void registerInsert(byte[] rowId, ChangeRecord change) {
        inserts.put(rowId, change);
    }
}

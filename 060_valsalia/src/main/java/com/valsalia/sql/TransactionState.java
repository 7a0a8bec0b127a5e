package com.valsalia.sql;

import com.valsalia.global.RecordList;

import java.sql.SQLException;

/**
 * A connection state that also keeps the row ids a transaction inserted, locked until it ends.
 */
public class TransactionState extends ConnectionState {
    private final RecordList inserts = new RecordList(10);

    public synchronized void registerInsert(byte[] rowid, PendingRowChange record) {
        inserts.add(new Object[] {rowid, record});
    }

    public void commit() throws SQLException {
        try {
            super.commit();
        } finally {
            releaseInserts();
        }
    }

    public void rollback() throws SQLException {
        try {
            super.rollback();
        } finally {
            releaseInserts();
        }
    }

    private void releaseInserts() throws SQLException {
        Object[] held;
        synchronized (this) {
            held = inserts.toArray();
            inserts.clear();
        }
        for (int i = 0; i < held.length; i++) {
            Object[] insert = (Object[]) held[i];
            ((PendingRowChange) insert[1]).resultSet.getCursor().matchesBytes(this, (byte[]) insert[0]);
        }
    }
}

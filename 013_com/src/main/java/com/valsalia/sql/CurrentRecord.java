package com.valsalia.sql;

/**
 * The record that expressions over a table are worked out on. Callers synchronize on it while
 * they set the record and evaluate.
 */
public class CurrentRecord {
    private final Object table;
    private int recordNumber;
    private RecordKey record;

    public CurrentRecord(Object table) {
        this.table = table;
    }

    public void setCurrentRecord(int recordNumber, RecordKey record) {
        this.recordNumber = recordNumber;
        this.record = record;
    }

    public RecordKey getRecord() {
        return record;
    }
}

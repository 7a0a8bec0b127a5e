package com.valsalia.sql;

/**
 * The batch of records that a table's PACK reads, keeps or drops and writes again, records at a
 * time, each of the table's columns and record length (TextTable.packTable hands it to
 * FixedWidthTextTable.packRecords): a record cursor keeping the record numbers read. Written from TextTable
 * (in no file).
 */
public class PackBuffer extends RecordCursorState {
    public PackBuffer(int records, int columnCount, int recordLength) {
        super(records, columnCount, recordLength);
    }
}

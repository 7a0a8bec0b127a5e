package com.valsalia.sql.text;

import com.dorlafen.global.SerialBuffer;
import com.valsalia.paradox.FieldPositions;
import com.valsalia.paradox.IntHashMap;

/**
 * Where a TextDataFile reader or writer stands: the record number, its offset and length in the file,
 * the bytes after it, its bytes and the fields found in them, and its entry in the row index.
 */
final class RowState {
    /** The record, from 1. */
    long recordNo;
    /** Its byte offset, its length without the line end, and the bytes of the line end. */
    long offset;
    int length;
    int trailer;
    /** The record's bytes, and a buffer a field is decoded or encoded in. */
    final SerialBuffer buffer = new SerialBuffer(256);
    final SerialBuffer scratch = new SerialBuffer(64);
    /** The start and stop of each field in buffer, and the column statistics of the scan. */
    final FieldPositions fields = new FieldPositions();
    final IntHashMap stats = new IntHashMap(16);
    /** The record's entry in the row index: offset, length and trailer. */
    final byte[] indexBytes = new byte[13];
    final TableDescriptor table;

    RowState(TableDescriptor table) {
        this.table = table;
    }
}

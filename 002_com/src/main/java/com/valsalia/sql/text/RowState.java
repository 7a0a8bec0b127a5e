package com.valsalia.sql.text;

import com.valsalia.collect.ByteBuilder;
import com.valsalia.data.FieldRanges;
import com.valsalia.data.QuoteMarks;

/**
 * Where one reader of a CSV file is: the line read (buffer), its fields and quote bytes, the
 * line's number, file position and length with the terminator bytes after it (pendingGap), and
 * the bytes of its entry in the line index.
 */
class RowState {
    final ByteBuilder buffer;
    final ByteBuilder scratch;
    final FieldRanges ranges;
    final QuoteMarks quoteMarks = new QuoteMarks();
    int recordNumber;
    long position;
    int rowLength;
    int pendingGap;
    /** An index entry: position, length and gap, 8 or 12 bytes. */
    final byte[] entryBytes = new byte[12];

    RowState(ColumnMeta columns) {
        int fields = columns == null || columns.columns == null ? 16 : columns.columns.length;
        buffer = new ByteBuilder(Math.max(columns == null ? 0 : columns.recordLength, 256));
        scratch = new ByteBuilder(256);
        ranges = new FieldRanges(fields);
    }
}

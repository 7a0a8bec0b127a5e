package com.valsalia.sql;

/**
 * The ROWID a result row carries after its fields: its first table's current row id bytes
 * (AbstractExpression.getBytes, which moveToRowBytes goes back to) and whether that row was the
 * null row an outer join pads with (hasMore).
 */
class RowIdentifier {
    final byte[] rowId;
    final boolean nullRow;

    RowIdentifier(byte[] rowId, boolean nullRow) {
        this.rowId = rowId;
        this.nullRow = nullRow;
    }
}

/*
 * Row cursor that passes flags, columns, the total, reset, hasNext, raw data and the position
 * straight through to a wrapped cursor. Only the key and the row limit are kept in its own
 * superclass state, and the row limit is copied from the wrapped cursor when it is built.
 */
package com.valsalia.sql;

class ForwardingCursor
extends com.valsalia.rowset.RowCursor {
    com.valsalia.rowset.RowCursor delegate;

    public ForwardingCursor(String key, com.valsalia.rowset.RowCursor cursor) {
        super(key, cursor.rowLimit, 0);
        this.delegate = cursor;
    }

    public int getFlags() {
        return this.delegate.getFlags();
    }

    public com.valsalia.sql.CellValue getColumn(int column) {
        return this.delegate.getColumn(column);
    }

    public int getTotal() {
        return this.delegate.getTotal();
    }

    public void reset() {
        this.delegate.reset();
    }

    public boolean hasNext() {
        return this.delegate.hasNext();
    }

    protected byte[] getData() {
        return this.delegate.getData();
    }

    protected int getPosition() {
        return this.delegate.getPosition();
    }
}

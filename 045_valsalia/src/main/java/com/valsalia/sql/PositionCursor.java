package com.valsalia.sql;

import com.dorlafen.global.LongList;

/** A cursor over row ids already found, in their order. */
class PositionCursor extends RowCursor {
    private final LongList rows;
    private int next;

    PositionCursor(String name, LongList rows, Object columns) {
        super(name, 0, rows.size() * 8);
        this.rows = rows;
        this.columns = columns;
    }

    public long getCharCount() {
        return rows.size();
    }

    public long getCount() {
        return rows.size();
    }

    public long getByteSize() {
        return byteSize;
    }

    public RowIterator createIterator(int mode) {
        return new RowIterator() {
            private int at;

            public boolean hasNext() {
                return at < rows.size();
            }

            public long next() {
                return rows.get(at++);
            }
        };
    }

    public void reset() {
        next = 0;
    }

    public boolean advance() {
        if (next >= rows.size()) {
            return false;
        }
        position = next++;
        return true;
    }

    public long getRowId() {
        return rows.get(position);
    }
}

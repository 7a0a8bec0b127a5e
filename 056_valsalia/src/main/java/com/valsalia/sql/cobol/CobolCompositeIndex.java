/*
 * Builds an index over several adjacent columns taken from a select graph, reusing the storage,
 * lock and key attributes of an existing base index. The constructor resolves each column range to
 * a CobolItem and gives it a position in the key through writeColumnEntry. It then builds the key
 * expression, the column layout and the key, copies length, attributes, sort order and lock from
 * the base, and applies the key.
 */
package com.valsalia.sql.cobol;

import com.valsalia.graph.Graph;
import com.valsalia.expr.Literal;
import com.valsalia.data.KeyUtil;
import com.valsalia.expr.Row;
import com.valsalia.global.IntList;
import com.valsalia.global.ParseList;
import com.valsalia.sql.KeyLayout;

import java.sql.SQLException;

class CobolCompositeIndex extends AbstractIndex {
    AbstractIndex baseIndex;

    CobolCompositeIndex(AbstractIndex base, Graph select,
                        int[] columnIndex)
            throws SQLException {
        super(base.session, base.indexFiles,
                base.slot, base.flags);
        this.baseIndex = base;

        final ParseList indexColumnList = new ParseList();
        final IntList columnIds = new IntList();
        final IntList nullOffsets = new IntList();
        final IntList columnOffsets = new IntList();


        int offset = 0;

        // columnIndex holds boundaries, so n entries give n-1 columns, the i-th spanning
        // columnIndex[i] to columnIndex[i+1]; for example {0,3,5} gives ranges 0..3 and 3..5, and
        // an array with one entry gives no columns and an empty expression array.
        for (int i = 0; i < columnIndex.length - 1; i++) {
            final CobolItem item = (CobolItem) select.getRange(columnIndex[i], columnIndex[i + 1]).getValue();
            final int col = session.
                    indexOfColumn(item);
            writeColumnEntry(session, i, item, col, offset, indexColumnList, columnIds, nullOffsets, columnOffsets);

            // Columns are packed end to end in the key, so lengths 4 and 6 give offsets 0 and 4.
            offset += item.getLength();
        }

        // A single column is used directly as expression. Two or more columns make expression an array of
        // items.
        if (indexColumnList.size() == 1) {
            expression = indexColumnList.get(0);
        } else {
            final Literal[] columnNodes2 = new Literal[indexColumnList.size()];
            for (int i = 0; i < columnNodes2.length; i++) {
                columnNodes2[i] = (Literal) indexColumnList.get(i);
            }
            expression = columnNodes2;
        }

        // The key is derived from expression, so it must be built after the expression is
        // complete.
        key = KeyUtil.createKey(expression);

        this.columnIds = columnIds.toArray();

        // One null flag per column, all false.
        this.columnLayout = new KeyLayout(new boolean[nullOffsets.size()], nullOffsets.toArray(), columnOffsets.toArray());


        // Key length, attributes, sort order and key lengths come from the base index and are not
        // recomputed from the composite columns.
        keyLength = base.keyLength;
        attributes = base.attributes;
        descending = base.descending;
        keyLengths = base.keyLengths;

        indexLock = base.indexLock;
        // Called only after key, columnIds and columnLayout have all been assigned above.
        applyKey(key);
    }

 

    protected boolean moveTo(boolean isForward) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected void readRow(Row row) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected long getRecordPointer() throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected void setRecordPointer(long position) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected int charLength() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

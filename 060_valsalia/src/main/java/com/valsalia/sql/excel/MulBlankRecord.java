/*
 * Represents a run of adjacent blank cells in one row, each with its own format index. It is
 * parsed from a body of row, first column, 2-byte format indexes and a trailing last column, or
 * built from a list of cells. serialize writes the same layout back, deriving the last column from
 * the number of indexes.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.RecordList;

class MulBlankRecord extends ContinuableRecord {

    private int row;
    private int firstColumn;
    private int lastColumn;
    private int[] xfIndexes;

    protected int getRow() {
        return row;
    }

    protected MulBlankRecord(int op, ByteArrayBuilder record) {
        super(op);

        int offset = 0;
        row = record.readUnsigned(offset, 2);
        offset += 2;

        firstColumn = record.readUnsigned(offset, 2);
        offset += 2;

        // The last column sits in the final 2 bytes of the body, after the format indexes.
        lastColumn = record.readUnsigned(record.size() - 2, 2);

        int count = lastColumn - firstColumn + 1;
        // If the trailing column is not past the first, the count comes from the body size
        // instead. For example, a 12-byte body gives (12 - 6) / 2 = 3 indexes and a last column of
        // first + 2.
        if (count <= 0) {
            count = (record.size() - 6) / 2;
            lastColumn = firstColumn + count - 1;
        }

        this.xfIndexes = new int[count];
        for (int i = 0; i < count; i++) {
            xfIndexes[i] = record.readUnsigned(offset, 2);
            offset += 2;
        }
    }

    /**
     * Needs at least one cell, since cells.get(0) supplies the position. The last column is
     * derived from the list size, so the cells are taken as consecutive.
     */
    protected MulBlankRecord(RecordList cells, SheetWriter r) {
        super(0xbe);

        CellInfo cell = (CellInfo) cells.get(0);
        this.row = cell.getColumn();
        this.firstColumn = cell.getRow();
        this.lastColumn = firstColumn + cells.size() - 1;

        this.xfIndexes = new int[cells.size()];
        for (int i = 0; i < cells.size(); i++) {
            cell = (CellInfo) cells.get(i);
            this.xfIndexes[i] = r.getCellFormat(cell);
        }
    }

    protected byte[] serialize(BiffContext ctx) {
        byte[] ret = new byte[6 + xfIndexes.length * 2];
        int offset = 0;

        ByteConverter.putInt(row, ret, offset, 2);
        offset += 2;

        ByteConverter.putInt(firstColumn, ret, offset, 2);
        offset += 2;

        for (int i = 0; i < xfIndexes.length; i++) {
            ByteConverter.putInt(xfIndexes[i], ret, offset, 2);
            offset += 2;
        }

        // The trailing column is recomputed from the array length, so it stays consistent with the
        // indexes written even if lastColumn disagrees.
        ByteConverter.putInt(firstColumn + xfIndexes.length - 1, ret, offset, 2);
        return ret;
    }

    protected int getCount() {
        return xfIndexes.length;
    }

    protected int getFirstColumn() {
        return firstColumn;
    }

    protected int getXfIndex(int i) {
        return xfIndexes[i];
    }
}

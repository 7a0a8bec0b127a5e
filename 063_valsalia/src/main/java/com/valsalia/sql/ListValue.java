/*
 * Stands for one row value shared by a set of rows. The value's bytes go to Row, and the row
 * numbers sit in a bit set sized by rowCount. The static helpers take either this form or a
 * BufferedRecord, whose row numbers are in an int list, and add them to, copy them into or remove
 * them from a target bit set.
 */
package com.valsalia.sql;

import com.valsalia.global.BitSet;
import com.valsalia.global.IntAppender;
import com.valsalia.global.IntArrayList;

public class ListValue extends Row {
    BitSet indexes;

    public ListValue(BufferedRecord rec, int rowCount) {
        super(rec.rowBytes);
        indexes = new BitSet(rowCount);
        IntArrayList ial = rec.data;
        for (int i = ial.size() - 1; i >= 0; i--)
            indexes.add(ial.get(i));
    }

    public ListValue(byte bit, int row, int rowCount) {
        super(new byte[]{bit});
        indexes = new BitSet(rowCount);
        indexes.add(row);
    }

    /**
     * Specifies a hit row.
     */
    public void merge(int hitRow) {
        indexes.add(hitRow);
    }

    /**
     * Removes a hit row.
     */
    public void update(int hitRow) {
        indexes.clear(hitRow);
    }

    public final static void appendTo(BitSet intList, Row s) {
        // Any Row that is not a ListValue is cast to BufferedRecord.
        if (s instanceof ListValue)
            intList.or(((ListValue) s).indexes);
        else intList.setIndices(((BufferedRecord) s).data);
    }

    public final static void copyFrom(BitSet intList, Row s) {
        if (s instanceof ListValue)
            ((ListValue) s).indexes.forFirstSetBit((IntAppender) intList);
        else intList.setFirst(((BufferedRecord) s).data);
    }

    /**
     * Takes the rows of s out of intList, the inverse of appendTo (RowScanner's inverse ranges).
     */
    public final static void removeFrom(BitSet intList, Row s) {
        IntArrayList rows = new IntArrayList(16);
        BufferedRecord.copyTo(rows, s);
        for (int i = 0; i < rows.size(); i++)
            intList.clear(rows.get(i));
    }
}

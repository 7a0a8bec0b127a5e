/*
 * Lays out a fixed-width record for a list of aggregate functions and moves each function's state
 * in and out of its own slice. When column names are given, a bitmap part comes first, and type-10
 * functions get a bit mask into it instead of a slot of their own. The constructor assigns each
 * slot an offset after the inherited totalLength. write, clear and the decode variants then walk
 * parts, typeCodes, offsets and lengths by the same index.
 */
package com.valsalia.country;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ExprList;

import java.sql.SQLException;

public class RecordLayout extends RowWriter {
    private AggregateFunction[] parts;
    private int[] typeCodes = null;
    private int[] offsets = null;
    private int[] lengths = null;
    public AggregateFunction nullBitmap = null;
    public int[][] bitmasks;

    public RecordLayout(ExprList exprList, Object[] colNames, Object[] columns, int i, String str) throws SQLException {
        ExprList slot = new ExprList(5);
        if (colNames != null) {
            // The bitmap size rounds the name count up to groups of eight, e.g. 10 names give 2.
            this.nullBitmap = new AggregateFunction(-1, false, new Integer((colNames.length + 7) / 8));
            slot.add(this.nullBitmap);
            ExprList slot2 = new ExprList(columns.length);
            for (int i1 = 0; i1 < columns.length; i1++) {
                int i2 = ArgumentUtil.indexOf(colNames, columns[i1], true);
                // Each pair holds the column index and its bit: name position p of n maps to 1 <<
                // (n - 1 - p). With 3 names, position 0 gets 4 and position 2 gets 1; a column not
                // found gets 0.
                slot2.add(new int[]{i1, i2 < 0 ? 0 : 1 << ((colNames.length - 1) - i2)});
            }
            this.bitmasks = new int[slot2.size()][];
            for (int i3 = 0; i3 < this.bitmasks.length; i3++) {
                this.bitmasks[i3] = (int[]) slot2.get(i3);
            }
        }
        for (int i4 = 0; i4 < exprList.size(); i4++) {
            AggregateFunction aVar = (AggregateFunction) exprList.get(i4);
            switch (aVar.getType()) {
                // Without colNames a type-10 function gets neither a slot nor a mask and is left
                // out of the layout.
                case 10:
                    if (colNames != null) {
                        int i5 = ArgumentUtil.indexOf(colNames, aVar.getValue(), true);
                        aVar.setAuxValue(new Object[]{new Integer(i5 < 0 ? 0 : 1 << ((colNames.length - 1) - i5)), this.nullBitmap});
                        break;
                    } else {
                        break;
                    }
                default:
                    slot.add(aVar);
                    break;
            }
        }
        // Offsets start at the totalLength inherited from RowWriter and accumulate: lengths 2, 8
        // and 4 from base B give offsets B, B+2 and B+10 and leave totalLength at B+14.
        this.parts = new AggregateFunction[slot.size()];
        slot.copyInto(this.parts);
        this.typeCodes = new int[this.parts.length];
        this.offsets = new int[this.parts.length];
        this.lengths = new int[this.parts.length];
        for (int i6 = 0; i6 < this.parts.length; i6++) {
            this.typeCodes[i6] = this.parts[i6].getJdbcType();
            this.offsets[i6] = this.totalLength;
            this.lengths[i6] = this.parts[i6].getPrecision(this.typeCodes[i6], i, str);
            this.totalLength += this.lengths[i6];
        }
    }

    public void write(byte[] bArr, int i, ConnectOptions connectOptions) throws SQLException {
        // Every part, the bitmap included, writes its state into its own slice starting at i plus
        // its offset.
        for (int i2 = 0; i2 < this.parts.length; i2++) {
            AggregateFunction.writeState(this.parts[i2], this.typeCodes[i2], bArr, i + this.offsets[i2], this.lengths[i2], connectOptions);
        }
    }

    public void clear() {
        for (int i = 0; i < this.parts.length; i++) {
            this.parts[i].reset();
        }
    }

    /**
     * The decode variants hand each part the same slices, so bArr must follow this layout or parts
     * read each other's bytes.
     */
    protected void decode(byte[] bArr, int i, int i2, String str) throws SQLException {
        for (int i3 = 0; i3 < this.parts.length; i3++) {
            this.parts[i3].mergeState(this.typeCodes[i3], bArr, i + this.offsets[i3], this.lengths[i3], i2, str);
        }
    }

    protected void decode(byte[] bArr, int i, int i2) throws SQLException {
        for (int i3 = 0; i3 < this.parts.length; i3++) {
            this.parts[i3].refreshState(this.typeCodes[i3], bArr, i + this.offsets[i3], this.lengths[i3], i2);
        }
    }

    protected void decodeTo(byte[] bArr, int i, int i2, String str, ConnectOptions connectOptions) throws SQLException {
        for (int i3 = 0; i3 < this.parts.length; i3++) {
            this.parts[i3].storeState(this.typeCodes[i3], bArr, i + this.offsets[i3], this.lengths[i3], i2, str, connectOptions);
        }
    }

    protected void decodeFallback(byte[] bArr, int i, int i2, String str) throws SQLException {
        for (int i3 = 0; i3 < this.parts.length; i3++) {
            this.parts[i3].loadState(this.typeCodes[i3], bArr, i + this.offsets[i3], this.lengths[i3], str);
        }
    }
}

/*
 * Works out the byte layout of one row for a chosen subset of columns and allocates the buffer for
 * it. For each selected column it records the SQL type, whether the value sits inline (flag -1) or
 * in a fixed 20-byte slot (flag 0), and its offset and size. These sizes are summed into dataSize.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.IntList;
import com.dorlafen.sql.SqlTypeUtil;
import com.valsalia.engine.RowExtension;
import com.valsalia.engine.TypeLengths;

class RowLayout {
    protected Object[] values = null;
    protected boolean[] nulls = null;
    protected int[] columns = null;
    protected int[][] columnMap = null;

    protected int[] types = null;

    protected int[] flags = null;
    protected int[] offsets = null;
    protected int[] sizes = null;
    protected byte[] buffer = null;

    protected int dataSize, extraSize;
    protected RowExtension config;

    protected RowLayout(int[] marks, Object[] values, boolean[] nulls, int[] columnIDs, int[] columns, int extraSize, RowExtension config,
            Boolean allowsOverflow, boolean machine, int pageSize, String encoding) throws SQLException {
        this.values = values;
        this.nulls = nulls;
        this.extraSize = extraSize;
        this.config = config;

        this.columns = columns;

        // columnMap[j] lists the positions in columns whose column id equals marks[j]; each
        // position goes to the first matching mark only.
        IntList[] ils = IntList.createArrays(marks.length, columns.length);
        for (int i = 0; i < columns.length; i++) {
            for (int j = 0; j < marks.length; j++) {
                if (columnIDs[columns[i]] == marks[j]) {
                    ils[j].addInt(i);
                    break;
                }
            }
        }
        this.columnMap = IntList.toIntArrays(ils);

        this.types = new int[columns.length];

        this.flags = new int[this.types.length];
        this.offsets = new int[columns.length];
        this.sizes = new int[columns.length];

        encoding.startsWith(encoding);

        this.dataSize = 0;
        // A machine row reserves one leading byte, so the first column starts at offset 1.
        if (machine) {
            this.dataSize++;
        }
        for (int i = 0; i < columns.length; i++) {
            this.types[i] = SqlTypeUtil.getSqlType(values[columns[i]]);
            if (TypeLengths.isOutOfRow(this.types[i])) {
                this.flags[i] = 0;
                this.sizes[i] = 20;
            } else {
                this.flags[i] = -1;
                this.sizes[i] = TypeLengths.getLength(this.types[i], values[columns[i]],
                        pageSize, encoding);
                // too long or unknown length: fall back to a fixed 20-byte slot
                if ((this.sizes[i] > 64) && this.types[i] != 2003 || this.sizes[i] < 0) {
                    this.flags[i] = 0;
                    this.sizes[i] = 20;
                }
            }
            // Example with machine true and sizes 8, 100 and an out-of-row column: offsets 1, 9
            // and 29, since 100 exceeds 64 and becomes 20, and dataSize ends at 49.
            this.offsets[i] = this.dataSize;
            this.dataSize += this.sizes[i];
        }
        if (allowsOverflow != null) {
            // Adds one bit per value, rounded up to whole bytes; 10 values add 2 bytes.
            this.dataSize += (values.length + 7) / 8;
        }

        // The buffer holds the data area, then extraSize bytes, then config.length bytes when a
        // config is given.
        this.buffer = new byte[this.dataSize + extraSize + (config == null ? 0 : config.length)];
    }

    @Override
    protected void finalize() {
        this.clear();
    }

    protected void clear() {
        this.values = null;
        this.nulls = null;
        this.columns = null;
        this.columnMap = null;
        this.types = null;
        this.offsets = null;
        this.sizes = null;
        this.buffer = null;
    }

}

/*
 * A column whose values are a list of byte arrays. Row bytes are read at the shared cursor
 * position, and cursors come from ValueBuffer over the same list.
 */
package com.valsalia.sql;

import com.valsalia.collection.ByteArrayList;
import com.valsalia.global.CharUtil;

import java.sql.SQLException;

public class ByteArrayColumn extends Column {
    ByteArrayList values;
    public ByteArrayColumn(String name, ByteArrayList values, int type) {
        super(name, type, values.size());
        this.values = values;
    }
    public int rowCount() {
        return values.size();
    }
    /**
     * Assumes every entry has the first entry's length: 10 rows of 8 bytes give 80; an empty list
     * gives 0, and a null first entry gives the row count.
     */
    public int byteSize() {
        int s= values.size();
        if (s > 0) {
            byte[] bs= values.get(0);
            if (bs != null)
                s*= bs.length;
        }
        return s;
    }
    protected byte[] readBytes() {
        // The position is -1 until advance runs, so advance must come before any read.
        return this.values.get(this.position);
    }
    protected int computeValueSize() {
        return CharUtil.bytesToInt(readBytes());
    }
    public RecordCursor openCursor(int returnType) {
        return new ValueBuffer(this.values, true, mergeType(this, returnType));
    }
    public static final ByteArrayColumn concat(String name,
            ByteArrayColumn c1, ByteArrayColumn c2) throws SQLException {
        ByteArrayList bsa = ByteArrayList.concat(c1.values, c2.values);
        // The result keeps c1's type; c2's type is not consulted.
        return new ByteArrayColumn(name, bsa, c1.sqlType);
    }
}

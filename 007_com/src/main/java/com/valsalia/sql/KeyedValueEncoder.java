/*
 * Writes a tag and a row of typed column values into a StringBuffer. Each value is first evaluated
 * with SqlExpr under the tag and flags.
 */
package com.valsalia.sql;

import com.valsalia.country.Operators;
import com.valsalia.country.SqlExpr;
import java.sql.SQLException;

public class KeyedValueEncoder extends IndexedRow {
    public int tag;
    public byte[][] encodedValues;
    private int flags;
    
    public KeyedValueEncoder(int tag, int[] columnTypes, Object[] values, int flags) {
        this.columnTypes = columnTypes;
        this.tag = tag;
        this.values = values;
        this.flags = flags;
    }
    
    /**
     * Output is "&" and the tag as a char, then for each column "&", the type as a char, "&" and
     * the value. The loop runs over columnTypes, so values needs at least that many entries.
     */
    public StringBuffer appendTo(StringBuffer buffer) {
        buffer.append('&');buffer.append((char)tag);
        for(int j = 0; j < columnTypes.length; j++) {
            buffer.append('&');buffer.append((char)columnTypes[j]); buffer.append('&');
            try {
                Operators.appendValue(buffer, SqlExpr.evaluateStatic(tag, values[j], flags, null));
            }
            catch(SQLException ex) {
                // If you get an error when evaluate, you'd have to append the original value.
                Operators.appendValue(buffer, values[j]);
            }
        }
        return buffer;
    }
}

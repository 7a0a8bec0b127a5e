/*
 * Builds a text key for a column filter, listing the separator, then each column index and its
 * value converted by ValueOps.convertValue.
 */
package com.valsalia.sql;

import com.valsalia.expr.ValueOps;

import java.sql.SQLException;

public class KeyEncoder extends ColumnFilter {

    public int separator;
    public byte[][] keyBytes;


    public KeyEncoder(int tbn, int[] array,
                      Object[] hasMethod) {
        this.columns = array;
        this.separator = tbn;
        this.values = hasMethod;
    }


    public StringBuffer appendTo(StringBuffer sb) {
        sb.append('&');
        sb.append((char) separator);
        for (int i = 0; i < columns.length; ++i) {
            sb.append('&');
            sb.append((char) columns[i]);
            sb.append('&');

            // If conversion throws, the raw value is appended instead, so a value that cannot be
            // converted still yields a key.
            try {
                ValueOps.appendValue(sb, ValueOps.convertValue(values[i],
                        1, null));
            } catch (SQLException ex) {
                ValueOps.appendValue(sb, values[i]);
            }
        }

        return sb;
    }
}

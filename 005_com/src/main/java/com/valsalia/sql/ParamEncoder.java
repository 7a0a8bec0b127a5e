/*
 * Pairs each parameter value with a key and a type code and renders the set as text. The
 * constructor stores the three arrays as given. appendTo writes each entry as '&', key, '&', type,
 * '&', then the value. The value is first evaluated through ExprNode with the stored flags. If
 * that evaluation throws, the raw value is appended instead.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.value.ExprNode;
import com.valsalia.value.ExpressionOps;

public class ParamEncoder extends IndexedValues {
    public int[] keys = null;
    public byte[][][] encoded;
    private int flags;
    public ParamEncoder(int[] ixs,int[] ts,Object[] params,int flags_) {
        keys = ixs;
        types = ts;
        values = params;
        encoded = new byte[ts.length][][];
        flags = flags_;
    }
    public StringBuffer appendTo(StringBuffer buf) {
        // The loop is bounded by types.length, so keys and values need at least that many entries
        // or indexing fails.
        for(int i=0;i<types.length;i++) {
            buf.append('&');
            // Key and type codes are written as single chars, not as decimal digits.
            buf.append((char)keys[i]);
            buf.append('&');
            buf.append((char)types[i]);
            buf.append('&');
            try {
                ExpressionOps.appendValue(buf,ExprNode.evaluate(keys[i],values[i],flags,null));
            } catch (SQLException ex) {
                // A failed evaluation still yields output, so appendTo itself never throws
                // SQLException.
                ExpressionOps.appendValue(buf,values[i]);
            }
        }
        return buf;
    }
}

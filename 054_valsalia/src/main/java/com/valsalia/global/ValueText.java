package com.valsalia.global;

import java.sql.Clob;
import java.sql.SQLException;

/**
 * A cell value as text: strings as they are, bytes decoded in the given charset, characters and
 * CLOBs read whole, anything else by its string form.
 */
public final class ValueText {

    private ValueText() {
    }

    public static String toText(Object value, String charset) throws SQLException {
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof byte[]) {
            return CharsetCodec.decode((byte[]) value, charset);
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        return value.toString();
    }
}

package com.valsalia.data;

import com.valsalia.global.CharsetUtil;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Sizes and checks of text values in a connection's charset.
 */
public final class Encoding {
    private Encoding() {
    }

    /** The bytes text takes in charset; 0 for null. */
    public static int getValueSize(String text, String charset) {
        return text == null ? 0 : CharsetUtil.encode(text, charset).length;
    }

    /**
     * Checks that the text values an INSERT gives (source, or its arguments) survive the
     * charset: one that doesn't read back the same is refused.
     */
    public static void validate(Object source, Object[] args, String charset, String collation) throws SQLException {
        check(source, charset);
        for (int i = 0; args != null && i < args.length; i++) {
            check(args[i], charset);
        }
    }

    private static void check(Object value, String charset) throws SQLException {
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            for (int i = 0; i < values.length; i++) {
                check(values[i], charset);
            }
        } else if (value instanceof String && charset != null) {
            String text = (String) value;
            if (!text.equals(CharsetUtil.decodeBytes(CharsetUtil.encode(text, charset), charset))) {
                throw SQLState.SQLException("The value " + text + " can't be stored in charset " + charset + ".", 0x22000);
            }
        }
    }
}

package com.valsalia.global;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Value conversions that an .xlsx sheet writes its cells with: a value as text in a charset, a
 * date's serial number boxed, and text read as a number where a cell format's own pattern fails.
 */
public final class ValueConverter {

    private ValueConverter() {
    }

    /** A value as text; byte arrays are decoded in the charset. */
    public static String asString(Object value, String charset) throws SQLException {
        return KeyEquality.toText(value, charset);
    }

    public static Number boxNumber(double d) {
        return Double.valueOf(d);
    }

    /** The number that the text begins with, as the default locale writes it; null where none. */
    public static Number parseLenient(String text) {
        ParsePosition pos = new ParsePosition(0);
        Number n = NumberFormat.getInstance().parse(text.trim(), pos);
        return pos.getIndex() == 0 ? null : n;
    }
}

package com.valsalia.expression;

import com.valsalia.global.ObjectFormat;
import com.valsalia.global.ValueText;

import java.sql.SQLException;
import java.sql.Types;

/** Values converted to a column type, and values written into serialized text. */
public final class Converter {

    private Converter() {
    }

    /**
     * The value as the java.sql.Types type sqlType: the text types give its text, read in charset;
     * null stays null. Other types aren't converted here.
     */
    public static Object convert(Object value, int sqlType, String charset) throws SQLException {
        if (value == null) {
            return null;
        }
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return ValueText.toText(value, charset);
            default:
                throw new SQLException("Can't convert " + ObjectFormat.describe(value, charset) + " to type " + sqlType);
        }
    }

    /** Appends the value's text; null appends nothing. */
    public static void appendValue(StringBuffer text, Object value) {
        if (value != null) {
            text.append(value);
        }
    }
}

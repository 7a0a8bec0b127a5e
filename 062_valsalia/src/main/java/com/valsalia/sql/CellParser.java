package com.valsalia.sql;

import com.valsalia.global.KeyEquality;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Reads a cell's text as the value of its DATE, TIME or TIMESTAMP column, as a table converts a
 * stored value for its column.
 */
public final class CellParser {
    private CellParser() {
    }

    /**
     * The text in the column's type; a text no date, time or timestamp form fits throws an
     * SQLException naming the statement. Other types keep the text.
     */
    public static Object parseCell(String text, ColumnMeta column, String command) throws SQLException {
        switch (column.size()) {
            case Types.DATE:
                return KeyEquality.toDate(text, null, command, null, false);
            case Types.TIME:
                return KeyEquality.toTime(text, null, command, null, false);
            case Types.TIMESTAMP:
                return KeyEquality.toTimestamp(text, null, command, null, false);
            default:
                return text;
        }
    }
}

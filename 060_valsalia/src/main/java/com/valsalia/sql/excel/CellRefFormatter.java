package com.valsalia.sql.excel;

import com.valsalia.global.TypeMapper;

/**
 * Cell references in A1 form: column letters (A to IV for the 256 columns) and a 1-based row.
 */
final class CellRefFormatter {
    private CellRefFormatter() {
    }

    /** The letters of a 0-based column: 0 is A, 26 is AA. */
    static String columnName(int column) {
        StringBuffer sb = new StringBuffer(3);
        for (int c = column; c >= 0; c = c / 26 - 1) {
            sb.insert(0, (char) ('A' + c % 26));
        }
        return sb.toString();
    }

    /** The letters of every column (any case) to its index. */
    static TypeMapper columnNameMap() {
        TypeMapper map = new TypeMapper(512, true);
        for (int i = 0; i < 256; i++) {
            map.put(columnName(i), i);
        }
        return map;
    }

    /** Appends the reference of a 0-based row and column, as B3 for row 2, column 1. */
    static void appendCellRef(StringBuffer sb, int row, int column) {
        sb.append(columnName(column)).append(row + 1);
    }
}

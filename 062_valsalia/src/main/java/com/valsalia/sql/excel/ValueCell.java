package com.valsalia.sql.excel;

/**
 * A cell that an .xls sheet holds in memory until it writes its records: a value, or none where
 * the cell only carries a format (StyledCell, FormatCell).
 */
class ValueCell implements CellValue {
    protected Object value;

    ValueCell(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /** The JDBC type of the value, 0 (NULL) where there is none. */
    public int getRecordType() {
        return com.valsalia.sql.common.ValueConverter.getSqlType(value);
    }

    /** Whether the cell names its own cell format: a record read from the file, or a styled one. */
    static boolean hasExplicitFormat(CellValue cell) {
        return cell instanceof StyledCell || cell instanceof FormatCell || cell instanceof NumberRecordBase;
    }
}

package com.valsalia.sql.excel;

/**
 * A cell with a cell format that the workbook's XF table does not hold yet.
 */
class FormatCell extends ValueCell {
    protected CellFormat format;

    FormatCell(Object value, CellFormat format) {
        super(value);
        this.format = format;
    }
}

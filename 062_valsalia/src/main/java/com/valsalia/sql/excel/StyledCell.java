package com.valsalia.sql.excel;

/**
 * A cell with the index of its cell format in the workbook's XF table.
 */
class StyledCell extends ValueCell {
    protected int formatIndex;

    StyledCell(Object value, int formatIndex) {
        super(value);
        this.formatIndex = formatIndex;
    }
}

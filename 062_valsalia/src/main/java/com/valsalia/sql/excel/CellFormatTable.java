package com.valsalia.sql.excel;

/**
 * The sheet as a MULRK record (189) asks it for the format (XF) index of each of its cells.
 */
interface CellFormatTable {
    int indexOfValue(CellValue cell);
}

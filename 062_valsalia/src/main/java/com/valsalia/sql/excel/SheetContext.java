package com.valsalia.sql.excel;

/**
 * The sheet as a MULBLANK record (190) asks it for the format (XF) index of each of its cells.
 */
interface SheetContext {
    int sharedIndexOf(CellValue cell);
}

package com.valsalia.sql.excel;

/**
 * Contract for a cell entry that reports a numeric record type and a value.
 */
interface CellValue {

    int getRecordType();

    Object getValue();

}

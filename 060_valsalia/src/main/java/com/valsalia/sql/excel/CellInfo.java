/*
 * Adds read access to a cell's column, row, type code and value on top of RecordHandler.
 */
package com.valsalia.sql.excel;

interface CellInfo
    extends RecordHandler {

    abstract int getColumn();

    abstract int getRow();

    abstract int getType();

    abstract Object getValue();
}

/*
 * Holds a cell address as two ints: first is reported as the row, second as the column.
 */
package com.valsalia.sql.excel;

class IntPair implements CellAddress {

    public int getRowIndex() { return first; }

    public int getColIndex() { return second; }

    private int first;
    private int second;

    IntPair( int first, int second ) { this.first = first; this.second = second; }

}

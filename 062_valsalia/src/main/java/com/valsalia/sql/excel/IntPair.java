package com.valsalia.sql.excel;

class IntPair implements CellAddress {

    public int getRowIndex() { return first; }

    public int getColIndex() { return second; }

    private int first;
    private int second;

    IntPair( int p1, int p2 ) { first = p1; second = p2; }

}

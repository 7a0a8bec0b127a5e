package com.valsalia.traverse;

/**
 * A row a table is moved to (in no file), written from the tables that accept one: AbstractTable2
 * declares accept, AbstractResult and JoinedTable move to the row it names (RowFilter and Position
 * were its names there, getRowNumber and getPosition its one member).
 */
public interface Visitor {
    /** The row, counted from 1. */
    int getRowNumber();
}

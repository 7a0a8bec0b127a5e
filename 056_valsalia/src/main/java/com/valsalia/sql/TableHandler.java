package com.valsalia.sql;

/**
 * What a statement knows of a table it opens a cursor on, handed with the table's file to the
 * connection's newTableCursor and on to the cursor's source; DbConnection.openCursor has none.
 */
public class TableHandler {
}

package com.valsalia.sql;

/**
 * A parsed statement that a connection opens a cursor on (CobolConnection.newStatementCursor);
 * a table source is one.
 */
public abstract class StatementNode {
}

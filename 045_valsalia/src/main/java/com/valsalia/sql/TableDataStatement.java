package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.expr.Operand;

/**
 * A statement that changes a table by a list of entries (the connection's alterTable).
 */
public class TableDataStatement extends SqlStatement {
    public Operand table;
    public ObjectList rows;
}

package com.valsalia.sql;

import com.dorlafen.global.ObjectList;
import com.valsalia.expr.Operand;

/**
 * A parsed statement on tables (INSERT, UPDATE, DELETE, CREATE TABLE): its kind, a SymbolID code,
 * and the tables it names, the one it changes first. The parser's statement nodes extend it
 * (ColumnInsertRows and ObjectListRows named it Operation, FlaggedNode ExpressionNode).
 */
class SqlCommand extends SqlStatement {
    protected ObjectList tables;

    protected SqlCommand() {
    }

    protected SqlCommand(int type, Operand table) {
        this.type = type;
        this.tables = new ObjectList(1);
        this.tables.add(table);
    }

    /**
     * Adds the statement's entries ({command, object kind, object, source}) to affectColumns: a
     * TABLE entry for the table it changes; subclasses add their COLUMN entries after it.
     */
    protected void collectColumns(ObjectList affectColumns) {
        if (tables != null && tables.size() > 0) {
            affectColumns.add(new Object[] {commandName(type), "TABLE", tables.get(0), source});
        }
    }
}

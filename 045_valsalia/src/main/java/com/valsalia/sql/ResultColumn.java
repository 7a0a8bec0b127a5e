package com.valsalia.sql;

import com.valsalia.expr.Operand;

/**
 * A column of a statement's result over a table's column: the statement, the table, its place,
 * its label (the alias, else its name) and the column it reads.
 */
public class ResultColumn {
    protected final StatementResource statement;
    protected final Operand table;
    protected final int ordinal;
    protected final String label;
    protected final ColumnRef column;
    protected final String alias;
    /** The column this one reads through (a view's column), null for a table's own. */
    protected ResultColumn baseColumn;

    public ResultColumn(StatementResource statement, Operand table, int ordinal, String label, ColumnRef column, String alias) {
        this.statement = statement;
        this.table = table;
        this.ordinal = ordinal;
        this.label = label;
        this.column = column;
        this.alias = alias;
    }

    public int getType() {
        return column.getType();
    }

    public int getSize() {
        return column.getLength();
    }

    public ResultColumn getBaseColumn() {
        return baseColumn;
    }

    /** The digits of a number, else the length. */
    public int getPrecision() {
        return column.getNumericPrecision() > 0 ? column.getNumericPrecision() : column.getLength();
    }

    /** A pseudo-column's reference: its name and JDBC type. */
    protected static ColumnRef pseudoColumn(String name, int sqlType) {
        ColumnRef ref = new ColumnRef(name);
        ref.setSqlType(sqlType);
        return ref;
    }
}

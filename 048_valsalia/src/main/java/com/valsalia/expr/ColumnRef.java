package com.valsalia.expr;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A column of a query by the name the SQL text gives it ("name" or "table.name"), with the alias
 * the select list gives it. Once the query is bound, the owner is the value the name stands for
 * (a table column or another expression), and the reference evaluates as that owner.
 */
public class ColumnRef implements RecordSource, Serializable {

    private static final long serialVersionUID = 1L;

    private final String columnName;

    private String alias;

    protected Object owner;

    public ColumnRef(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    private RecordSource source() throws SQLException {
        if (owner instanceof RecordSource)
            return (RecordSource) owner;
        throw new SQLException("Column " + columnName + " is not bound to a value");
    }

    public Object eval(int index, String charset) throws SQLException {
        return owner instanceof RecordSource ? ((RecordSource) owner).eval(index, charset) : owner;
    }

    public int getValueLength(int index) throws SQLException {
        return source().getValueLength(index);
    }

    public int size() {
        return owner instanceof RecordSource ? ((RecordSource) owner).size() : 1;
    }

    public String getKeyName() {
        return owner instanceof RecordSource ? ((RecordSource) owner).getKeyName() : columnName.toUpperCase();
    }

    public String toString() {
        return alias != null ? alias : columnName;
    }
}

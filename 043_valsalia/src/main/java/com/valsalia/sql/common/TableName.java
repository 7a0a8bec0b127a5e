package com.valsalia.sql.common;

/**
 * A table's name in a statement with the qualifier written before it (null when none), which the
 * metadata may join into one file name.
 */
public class TableName extends Identifier {
    protected String qualifier;

    public TableName(String qualifier, String name) {
        super(name);
        this.qualifier = qualifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    /** The name as the statement writes it: qualifier.name, or the name alone. */
    public String getTableName() {
        return qualifier == null ? name : qualifier + "." + name;
    }
}

/*
 * Carries an owner table, a column name, a primary flag, a default value and an array of query
 * states on an AbstractColumns node of kind 3, all set by the constructor.
 */
package com.valsalia.sql;

class ConstraintDef extends AbstractColumns {

    protected FileInfo ownerTable;
    protected String columnName;
    protected Boolean primary;
    protected Object defaultValue;
    protected QueryState[] columns;

    protected ConstraintDef(FileInfo ownerTable, String columnName,
            Boolean primary, Object defaultValue, QueryState[] columns) {
        this.kind = 3;
        this.ownerTable = ownerTable;
        this.columnName = columnName;
        this.primary = primary;
        this.defaultValue = defaultValue;
        this.columns = columns;
    }
}

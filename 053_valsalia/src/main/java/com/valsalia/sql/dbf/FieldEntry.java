/*
 * Holds one field's position, name, owning table name, default value and data.
 */
package com.valsalia.sql.dbf;

class FieldEntry
{
    protected int position;

    protected String fieldName;

    protected String tableName;

    protected Object defaultValue;

    protected Object data;

    /**
     * Parameter order differs from field order: the default value comes second and the column name
     * third.
     */
    protected FieldEntry(int position, Object def, String columnName,
        Object data, String tableName)
    {
        this.position = position;
        this.defaultValue = def;
        this.fieldName = columnName;
        this.tableName = tableName;
        this.data = data;
    }
}

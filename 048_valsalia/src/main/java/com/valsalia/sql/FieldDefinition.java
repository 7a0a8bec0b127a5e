package com.valsalia.sql;

/**
 * A column as a table definition gives it: name, SQL type, precision, scale and type name, the
 * default value that overrides none, whether it takes nulls (1, the SQL default, or 0) and its
 * flag. Written from its callers ParseActions (the column definitions of CREATE and ALTER TABLE)
 * and DbfTable (the INDEXFILES catalog column).
 */
public class FieldDefinition {
    public final String name;

    public final int sqlType;

    public final int precision;

    public final int scale;

    public final String typeName;

    public Object defaultValue;

    public int distinct = 1;

    public Boolean flagged;

    public FieldDefinition(String name, int sqlType, int precision, int scale, String typeName) {
        this.name = name;
        this.sqlType = sqlType;
        this.precision = precision;
        this.scale = scale;
        this.typeName = typeName;
    }

    /** The default value the definition writes for the column. */
    public void setOverride(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}

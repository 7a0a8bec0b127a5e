package com.valsalia.sql.common;

/**
 * A column of a result held in memory: the table it comes from, whether it may be null, its
 * label, SQL type, precision, display size and scale, its flags and its type name.
 */
public class ResultColumn {
    public final String tableName;
    public final int nullable;
    public final String label;
    public final int sqlType;
    public final int precision;
    public final int displaySize;
    public final int scale;
    public final int flags;
    public final String typeName;

    public ResultColumn(String tableName, int nullable, String label, int sqlType, int precision, int displaySize,
            int scale, int flags, String typeName) {
        this.tableName = tableName;
        this.nullable = nullable;
        this.label = label;
        this.sqlType = sqlType;
        this.precision = precision;
        this.displaySize = displaySize;
        this.scale = scale;
        this.flags = flags;
        this.typeName = typeName;
    }
}

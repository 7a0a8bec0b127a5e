package com.valsalia.sql.common;

/**
 * A column of a result held in memory: the table it comes from (null for none), its 0-based
 * index, name, java.sql.Types type, nullability (the ResultSetMetaData constants), precision,
 * scale, flags and the charset of its text.
 */
public class ColumnDescriptor {

    private final Object table;
    private final int index;
    private final String name;
    private final int sqlType;
    private final int nullability;
    private final int precision;
    private final int scale;
    private final int flags;
    private final String charset;

    public ColumnDescriptor(Object table, int index, String name, int sqlType, int nullability, int precision,
            int scale, int flags, String charset) {
        this.table = table;
        this.index = index;
        this.name = name;
        this.sqlType = sqlType;
        this.nullability = nullability;
        this.precision = precision;
        this.scale = scale;
        this.flags = flags;
        this.charset = charset;
    }

    public Object getTable() {
        return table;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    public int getNullability() {
        return nullability;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public int getFlags() {
        return flags;
    }

    public String getCharset() {
        return charset;
    }
}

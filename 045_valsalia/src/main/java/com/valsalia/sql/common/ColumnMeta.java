package com.valsalia.sql.common;

import com.dorlafen.global.HashTableBase;

import java.io.Serializable;

/**
 * The description of one column of a result the engine builds itself (metadata rows, statement
 * results): as ResultSetMetaData reports it.
 */
public class ColumnMeta implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The table the column comes from, or null. */
    public final String tableName;
    /** The column's 1-based position (0 where the result numbers them). */
    public final int position;
    public final String name;
    /** The java.sql.Types code. */
    public final int sqlType;
    /** A ResultSetMetaData nullability: 0 no nulls, 1 nullable. */
    public final int nullable;
    public final int displaySize;
    public final int precision;
    public final int scale;
    /** The encoding of the column's text, or null for the connection's. */
    public final String encoding;

    public ColumnMeta(String tableName, int position, String name, int sqlType, int nullable,
                      int displaySize, int precision, int scale, String encoding) {
        this.tableName = tableName;
        this.position = position;
        this.name = name;
        this.sqlType = sqlType;
        this.nullable = nullable;
        this.displaySize = displaySize;
        this.precision = precision;
        this.scale = scale;
        this.encoding = encoding;
    }

    /**
     * The columns' 1-based numbers by name, names compared without case; where two columns share
     * a name the first is found.
     */
    public static HashTableBase buildIndex(ColumnMeta[] columns) {
        HashTableBase index = new HashTableBase(columns.length * 2 + 1, true);
        for (int i = columns.length - 1; i >= 0; i--) {
            index.put(columns[i].name, Integer.valueOf(i + 1));
        }
        return index;
    }
}

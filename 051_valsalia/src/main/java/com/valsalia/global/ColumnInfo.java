package com.valsalia.global;

/**
 * A result column as named in a query.
 */
public interface ColumnInfo {

    String getName();

    String getAlias();

    int getType();
}

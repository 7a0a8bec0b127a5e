package com.valsalia.global;

/**
 * A column as the statements read it: its JDBC type.
 */
public interface ColumnDescriptor {

    int getSqlType();
}

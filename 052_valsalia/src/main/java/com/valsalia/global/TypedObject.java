package com.valsalia.global;

/**
 * A value or column that knows its SQL type (java.sql.Types or a driver type code).
 */
public interface TypedObject {
    int getSqlType();
}

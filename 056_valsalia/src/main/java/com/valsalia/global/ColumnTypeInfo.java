package com.valsalia.global;

/**
 * A column that describes its SQL type (SqlColumn holds the type, length, precision and scale).
 */
public interface ColumnTypeInfo extends java.io.Serializable {
}

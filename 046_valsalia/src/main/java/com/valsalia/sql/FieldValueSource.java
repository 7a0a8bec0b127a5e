package com.valsalia.sql;

/**
 * A column whose value a connection handle reads at a cursor.
 */
public abstract class FieldValueSource extends ValueSource {
}

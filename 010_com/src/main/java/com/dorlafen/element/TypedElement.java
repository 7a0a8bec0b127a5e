package com.dorlafen.element;

/**
 * An element of a table or result that has an SQL type.
 */
public interface TypedElement {
    int getSqlType();
}

package com.dorlafen.global;

/**
 * A column's description as result sets hand it on. Callers use it only as a type.
 */
public interface ColumnMeta {
}

package com.dorlafen.table;

/**
 * A column value that is bound to the table it belongs to before it is used.
 */
public interface TableValue {
}

package com.valsalia.global;

/**
 * The description of a column (its type, sizes, nullability); ColumnBase holds it. No caller
 * reads a column through this type, so it declares no members.
 */
public interface ColumnSpec {
}

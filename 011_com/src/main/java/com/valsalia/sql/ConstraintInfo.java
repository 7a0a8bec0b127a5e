package com.valsalia.sql;

/**
 * A constraint on a table's column: fixed ones take one value, computed ones are evaluated.
 */
public interface ConstraintInfo {
    boolean isFixed();

    boolean isComputed();
}

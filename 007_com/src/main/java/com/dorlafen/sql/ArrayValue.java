package com.dorlafen.sql;

/**
 * An array value's type: the element type at 0, the maximum string length at 1, the decimal scale
 * at 2 and one size per dimension from 3, as Operators.castToArray takes it; SqlExpr gives the
 * type of a subscripted array from it.
 */
public interface ArrayValue {
    int[] getElementTypes();
}

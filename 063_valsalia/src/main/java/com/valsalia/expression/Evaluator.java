package com.valsalia.expression;

/**
 * The form in which a large temporary index keeps the query's key expression (missing from the
 * first commit, written from AbstractTable, which hands it to DiskIndex): no compiled form is in
 * this release, so it is the expression as it is.
 */
public class Evaluator {
    public static Object compile(Object expression, int row) {
        return expression;
    }
}

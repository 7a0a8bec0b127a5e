package com.valsalia.expr;

/**
 * A condition that is true or false by itself, with no value to compare (a boolean column, as
 * IndexOptimizer marks the column an index answers it on with TRUE). Written from IndexOptimizer.
 */
public class BooleanExpr {
}

package com.valsalia.d;

/**
 * A node of a parsed expression; values that are not nodes are constants.
 */
public abstract class Expr {
}

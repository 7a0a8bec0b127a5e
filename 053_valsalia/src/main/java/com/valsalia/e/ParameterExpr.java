package com.valsalia.e;

/**
 * A value the parser's actions take as it stands (a grant's user, a sequence's growth, a column's
 * default): no action of this release reads a member of it, and the lexer makes none.
 */
public class ParameterExpr {
}

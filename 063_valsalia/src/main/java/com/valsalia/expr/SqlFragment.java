package com.valsalia.expr;

/**
 * A piece of a statement's text that the parser hands on as a symbol's value (missing from the
 * first commit, written from the parser actions, which only pass it on; the scanner SqlSession gives
 * no token a terminal symbol, as those are in no file).
 */
public class SqlFragment {
}

package com.valsalia.xml;

/**
 * A path expression as the path parser token.Parser gives it: the value of its start symbol.
 */
public class ParseTree {
}

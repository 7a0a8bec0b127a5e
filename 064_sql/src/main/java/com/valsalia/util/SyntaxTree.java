package com.valsalia.util;

/**
 * A statement as the SQL parser gives it. The parser needs the SQL tables, which this release
 * holds empty, so no statement is ever parsed into one.
 */
public class SyntaxTree {
}

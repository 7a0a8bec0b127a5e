package com.valsalia.sql;

/**
 * A node of a parsed statement: the kind of statement or clause it is, and the label the
 * statement was given.
 */
abstract class BaseNode {
    protected int nodeType;
    protected String alias;
}

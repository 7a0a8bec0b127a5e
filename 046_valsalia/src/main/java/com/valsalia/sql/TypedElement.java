package com.valsalia.sql;

/**
 * An element of a parsed statement that carries a kind code telling the statement's actions what
 * it is, such as 81 for a list of records to insert.
 */
class TypedElement {
    public int kind;
}

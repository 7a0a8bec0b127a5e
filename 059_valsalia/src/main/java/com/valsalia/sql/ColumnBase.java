package com.valsalia.sql;

/**
 * A definition the SQL parser hands on; kind tells which definition it is (3: an index).
 */
class ColumnBase {
    protected int kind;

    protected ColumnBase() {
    }
}

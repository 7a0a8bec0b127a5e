package com.valsalia.global;

/**
 * The WHERE condition of a statement that deletes rows, as the SQL engine builds it from the
 * parsed statement; the database hands it on to the workbook.
 */
public interface Condition {
}

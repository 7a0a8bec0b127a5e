package com.valsalia.sql;

/**
 * The row buffer a query reads matching rows into.
 */
public abstract class RowKeyInfo {
}

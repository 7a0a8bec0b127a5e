package com.valsalia.sql;

/**
 * The value of a column at one row, as Column.getValue hands it out.
 */
class ColumnValue {
}

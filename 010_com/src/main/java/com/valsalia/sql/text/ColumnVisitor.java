/*
 * Callback over a PaddedColumn that yields one int per visited column.
 */
package com.valsalia.sql.text;

interface ColumnVisitor {
    int visit(PaddedColumn column);
}

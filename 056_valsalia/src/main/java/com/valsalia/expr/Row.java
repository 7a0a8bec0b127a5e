package com.valsalia.expr;

/**
 * The row an index reads one of its entries into (AbstractIndex.readRow), as a reindex would; the
 * indexes of this release read none.
 */
public class Row {
}

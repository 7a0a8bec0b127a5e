package com.valsalia.concurrent;

/** A condition on the rows a table gives a statement (AbstractTable.applyFilter); no member is called. */
public interface RowFilter {
}

package com.valsalia.sql;

/** The row numbers a cursor selects, in order. */
public interface RowIterator {
    boolean hasNext();

    long next();
}

package com.valsalia.filter;

/**
 * The row a statement went to, as its table keeps it: by record number or by row key.
 */
public interface FilterCondition {
    long getRecordNumber();

    byte[] getBytes();
}

package com.valsalia.sql;

/**
 * A source of row ids: gives the bytes of the current id and takes the alias a query names it by.
 */
public interface RowSource {

    byte[] getBytes();

    void setAlias(String alias);
}

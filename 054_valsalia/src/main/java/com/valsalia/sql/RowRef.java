package com.valsalia.sql;

/** A row named by its key, as a result looks a row up in its statement's rows. */
public class RowRef {

    public Object rowKey;
}

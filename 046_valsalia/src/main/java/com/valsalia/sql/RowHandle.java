package com.valsalia.sql;

/**
 * A cursor on a table's records: the position it stands at.
 */
public class RowHandle extends TableHandle {
    public int position;
}

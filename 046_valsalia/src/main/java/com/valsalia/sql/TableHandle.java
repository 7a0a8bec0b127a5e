package com.valsalia.sql;

/**
 * A cursor that a connection handle keeps for one of its table's RecordHandles.
 */
public class TableHandle {
}

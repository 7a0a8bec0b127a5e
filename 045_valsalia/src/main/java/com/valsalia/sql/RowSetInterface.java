package com.valsalia.sql;

/**
 * The row set of a transaction that keeps its changes until commit (CachedRowSetImpl), as the
 * cursor kinds 2, 4 and 8 of its isolation level give it.
 */
public interface RowSetInterface {
}

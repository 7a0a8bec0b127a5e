package com.valsalia.sql;

/**
 * The row source a row set opens for a column reference, written from its one user:
 * AbstractRowSet.makeRowSource returns it (none by default), and no file calls a member on it,
 * so it declares none.
 */
public interface BaseCursor {
}

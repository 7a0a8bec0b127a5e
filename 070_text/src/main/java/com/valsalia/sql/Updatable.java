package com.valsalia.sql;

/**
 * What changes a table's records: a statement or an updatable result set, in its transaction.
 */
public interface Updatable {
  Transaction getTransaction();
}

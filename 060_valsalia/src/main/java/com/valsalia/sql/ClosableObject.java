package com.valsalia.sql;

/**
 * An open use of a table by a statement, which the table is told of when a transaction ends and
 * which holds the lock its cache is flushed under.
 */
public abstract class ClosableObject {
}

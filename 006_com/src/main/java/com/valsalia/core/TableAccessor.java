package com.valsalia.core;

/**
 * The type of a statement's view of a table (AbstractStatement), as the connection hands it on.
 */
public interface TableAccessor {
}

package com.valsalia.sql;

/**
 * An open index of a table that conditions are answered through.
 */
public abstract class IndexHandle {
}

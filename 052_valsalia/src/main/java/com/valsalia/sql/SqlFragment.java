package com.valsalia.sql;

/**
 * A piece of SQL text that ValueOps shows as its toString in messages.
 */
public interface SqlFragment {
}

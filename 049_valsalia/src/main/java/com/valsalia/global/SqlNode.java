package com.valsalia.global;

/**
 * Type of the nodes of a parsed SQL statement.
 */
public interface SqlNode {
}

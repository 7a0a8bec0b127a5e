package com.valsalia.global;

/**
 * Type of the terms that give a value in a parsed SQL statement.
 */
public interface SqlTerm {
}

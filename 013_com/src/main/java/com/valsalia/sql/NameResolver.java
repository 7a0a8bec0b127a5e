package com.valsalia.sql;

/**
 * What resolves the qualifiers of names in a statement (table aliases) while a table looks up a
 * column; a table's own columns are found without it.
 */
public interface NameResolver {
}

package com.valsalia.sql;

/** The definition of an index key: what a table builds its index keys from. */
public interface KeyDefinition {
}

package com.valsalia.sql;

/**
 * A table whose rows a filter condition can be evaluated against (AbstractTable, ReadOnlyTable).
 */
public interface Estimable {
}

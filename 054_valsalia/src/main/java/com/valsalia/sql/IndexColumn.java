package com.valsalia.sql;

/** A column of an index that create index names, in its order. */
public interface IndexColumn {
}

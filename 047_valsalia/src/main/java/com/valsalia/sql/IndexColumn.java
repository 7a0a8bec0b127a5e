package com.valsalia.sql;

/**
 * A column of an index as a CREATE INDEX statement lists it. CreateIndex holds them and the
 * metadata's index creation hands them on; the parser that builds them runs on the parser tables,
 * empty in the first commit, so no member is called on it yet in what compiles.
 */
public class IndexColumn {
}

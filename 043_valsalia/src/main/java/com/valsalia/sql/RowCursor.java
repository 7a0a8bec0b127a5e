package com.valsalia.sql;

/**
 * The rows an index search found, as ParadoxIndex.createCursor hands them to the query that
 * asked; the query side that reads them is the SQL engine's, in no file of this release.
 */
public interface RowCursor {
}

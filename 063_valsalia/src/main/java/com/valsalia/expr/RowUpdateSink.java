package com.valsalia.expr;

import java.sql.SQLException;

/**
 * What takes each joined row of a grouped query before the row is added to its sorted result
 * (missing from the first commit, written from QueryPlanner, which hands it the row and the length
 * of its key and value part, and ResultBuilder, which hands it the row ids of each row it reads).
 */
public interface RowUpdateSink {
    void accumulate(byte[] row, int length, int knownRegionNo, String line) throws SQLException;

    /** Brings back what was accumulated for the group whose first row carried these row ids (a sorted result reads one). */
    void restore(byte[] rowIds);
}

package com.valsalia.graph;

import java.sql.SQLException;

/** A row source a cursor walks: before the first row, after the last, or some rows on. */
public interface Traversable {
    void beforeFirst() throws SQLException;

    void afterLast() throws SQLException;

    /** Moves by rows (negative moves back); false when that leaves the rows. */
    boolean moveRelative(long rows) throws SQLException;
}

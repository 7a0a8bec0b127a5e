package com.valsalia.sql;

/**
 * A cursor over a table of the database itself, whose rows can be written.
 */
public interface UpdatableCursor extends TableSource {
    BaseTable getTable();

    /** What the table checks its referential rules through. */
    ConnectionContext getConstraints();
}

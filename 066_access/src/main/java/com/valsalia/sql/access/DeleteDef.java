package com.valsalia.sql.access;

/**
 * The parts of a saved DELETE query.
 */
class DeleteDef {
    String name;
    String table;
    String condition;
    String sql;
}

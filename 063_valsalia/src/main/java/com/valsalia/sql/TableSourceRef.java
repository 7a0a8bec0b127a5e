package com.valsalia.sql;

/**
 * A FROM item that is already a row set (missing from the first commit, written from the planner,
 * which takes it as the source in its slot). No parser action of this release builds one.
 */
abstract class TableSourceRef extends BaseRowSet {
    protected TableSourceRef(String name) {
        super(name);
    }
}

package com.valsalia.sql.common;

/** The query a result's columns come from, known by its name. */
public interface QuerySource {

    String getName();

    /** What the query reads: the query itself unless it names another. */
    default Object getTarget() {
        return this;
    }
}

package com.valsalia.sql.common;

/** The query a result's columns come from, known by its name. */
public interface QuerySource {

    String getName();
}

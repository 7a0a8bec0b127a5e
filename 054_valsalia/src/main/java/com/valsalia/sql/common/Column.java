package com.valsalia.sql.common;

/** A column of a table or a result, known by its name. */
public interface Column {

    String getName();
}

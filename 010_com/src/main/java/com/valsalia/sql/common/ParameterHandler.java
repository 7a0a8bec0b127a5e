package com.valsalia.sql.common;

import java.sql.SQLException;

/**
 * The type of a prepared statement's parameter, as its parameter metadata reports it
 * (ParameterMetaDataFactory keeps one, none when the type is unknown); a ColumnInfo is one.
 */
public interface ParameterHandler {
    int getPrecision();

    int getScale();

    String getFullTypeName() throws SQLException;

    String getClassName();
}

package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Parameter metadata that also names each parameter, as ColumnMetaReader lists a procedure's
 * parameters by name; the metadata ParameterMetaDataLoader loads is read through it.
 */
public interface NamedParameterMetaData extends ParameterMetaData {
    String getParameterName(int param) throws SQLException;
}

package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * The parameter metadata of this driver's statements (in no file), written from StatementMeta,
 * which lists a procedure's parameters by the names this metadata gives them.
 */
public interface NamedParameterMetaData extends ParameterMetaData {
	/** The name of the parameter at the place given (1 first). */
	String getParameterName(int param) throws SQLException;
}

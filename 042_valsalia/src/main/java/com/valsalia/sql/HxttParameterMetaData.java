package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Parameter metadata that also knows each parameter's name. Written from its callers
 * (ColumnMetadataQuery reads the names of a call's parameters); the driver's statements that
 * hand it out are in no file of this part.
 */
public interface HxttParameterMetaData extends ParameterMetaData {
	String getParameterName(int param) throws SQLException;
}

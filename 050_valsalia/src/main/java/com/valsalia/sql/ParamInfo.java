/*
 * Describes one parameter with a column descriptor, a class name and a mode that starts as IN, and
 * has a factory for parameter metadata over resource holders.
 */
package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

class ParamInfo {
	int magic = -80298029;
	com.valsalia.sql.common.ColumnDescriptor cd = null;
	String parameterClass;
	int mode = ParameterMetaData.parameterModeIn;
	public static ParameterMetaData newParameterMetaData(ResourceHolder[] rqs,int flags) throws SQLException {
		return new HxttParameterMetaData(rqs,flags);
	}
}

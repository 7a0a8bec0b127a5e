package com.valsalia.sql;

import java.sql.ParameterMetaData;
import java.sql.Types;

/**
 * What the parse of a statement knows of one of its parameters: its name (for a named parameter of
 * a call), its type and mode, and the node it stands for.
 */
class ParameterMeta {

	String name;

	int sqlType = Types.OTHER;

	String typeName;

	int precision;

	int scale;

	int nullable = ParameterMetaData.parameterNullableUnknown;

	int mode = ParameterMetaData.parameterModeIn;

	/** The parsed node the parameter stands for. */
	Object handle;
}

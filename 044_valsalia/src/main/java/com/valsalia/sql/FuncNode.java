/*
 * Record node with type code 3 that keeps a qualified table, field name, nullable flag, default
 * value and IndexInfo array exactly as given.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.QualifiedName;

class FuncNode extends RecordBase {

	protected QualifiedName table;
	protected String name;
	protected Boolean nullable;
	protected Object defaultValue;
	protected IndexInfo[] arguments;

	protected FuncNode(QualifiedName tn, String fieldName, Boolean nullFlag, Object dflt,
			IndexInfo[] path) {
		typeCode = 3;
		table = tn;
		name = fieldName;
		nullable = nullFlag;
		defaultValue = dflt;
		arguments = path;
	}

}

/*
 * Record node with type code 63 that holds a qualified name, a value list, and the parameter
 * converted to an object list by ExprUtil.toObjectList with code 58.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExprUtil;

class ParamStatementBase extends RecordBase {

	protected ParamStatementBase(com.valsalia.sql.common.QualifiedName qName, com.valsalia.global.ObjectList values, Object param) {
		typeCode = 63;
		this.qualifiedName = qName;
		this.values = values;
		this.parsed = ExprUtil.toObjectList(param, 58);
	}

	protected com.valsalia.sql.common.QualifiedName qualifiedName;
	protected com.valsalia.global.ObjectList values, parsed;
}

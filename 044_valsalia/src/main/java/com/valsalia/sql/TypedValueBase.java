/*
 * Record node with type code 106 that stores a qualified name and an integer-keyed type map.
 */
package com.valsalia.sql;

class TypedValueBase extends RecordBase {

	protected TypedValueBase(com.valsalia.sql.common.QualifiedName qName, com.valsalia.global.IntObjectMap typeMap) {
		typeCode = 106;
		this.qualifiedName = qName;
		this.typeMap = typeMap;
	}

	protected com.valsalia.sql.common.QualifiedName qualifiedName;
	protected com.valsalia.global.IntObjectMap typeMap;
}

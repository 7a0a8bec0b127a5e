/*
 * A StringValue that also carries a nullable Boolean flag, set from isColumnList at construction.
 */
package com.valsalia.sql;

abstract class TypedAttribute extends StringValue {
	protected Boolean typeFlag;

	protected TypedAttribute(int elementType, Boolean isColumnList, String relativePath) {
		super(elementType, relativePath);
		this.typeFlag = isColumnList;
	}
}

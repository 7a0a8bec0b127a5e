/*
 * Integer codes 0 to 4 for int, string, float, boolean and object value kinds.
 */
package com.valsalia.sql.excel;

class ValueTypes {
	protected final static int KIND_INT = 0;

	protected final static int KIND_STRING = 1;
	
	protected final static int KIND_FLOAT = 2;

	protected final static int KIND_BOOLEAN = 3;

	protected final static int KIND_OBJECT = 4;
}

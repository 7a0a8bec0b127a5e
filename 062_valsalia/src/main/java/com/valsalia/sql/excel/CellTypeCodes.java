/*
 * Groups integer type codes as constants, with 0 meaning none and -1 meaning invalid.
 */
package com.valsalia.sql.excel;

final class CellTypeCodes {
	protected static final int NONE = 0;
	protected static final int CODE_75 = 75;
	protected static final int CODE_201 = 201;
	protected static final int CODE_202 = 202;
	protected static final int INVALID = -1;
}

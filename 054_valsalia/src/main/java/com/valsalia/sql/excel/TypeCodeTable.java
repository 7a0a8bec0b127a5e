/*
 * Package-private constants 0 through 13, each equal to the number in its name, with no gaps and
 * no other members. Their values match the first fourteen constants in RecordTypeConstants.
 */
package com.valsalia.sql.excel;

class TypeCodeTable
{
	static final int typeCode0 = 0;
	static final int typeCode1 = 1;
	static final int typeCode2 = 2;
	static final int typeCode3 = 3;
	static final int typeCode4 = 4;
	static final int typeCode5 = 5;
	static final int typeCode6 = 6;
	static final int typeCode7 = 7;
	static final int typeCode8 = 8;
	static final int typeCode9 = 9;
	static final int typeCode10 = 10;
	static final int typeCode11 = 11;
	static final int typeCode12 = 12;
	static final int typeCode13 = 13;
}

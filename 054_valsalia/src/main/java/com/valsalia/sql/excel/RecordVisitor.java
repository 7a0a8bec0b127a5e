/*
 * Declares callbacks taking a row number, a column number, or a numberSerialSN.
 */
package com.valsalia.sql.excel;

interface RecordVisitor {
	void visitRow(int rowNumber);
	void visitColumn(int columnNumber);
	
	void visitCell(int numberSerialSN);
	void visitEnd(int numberSerialSN);

}

/*
 * Exposes the row and column index of a single cell position.
 */
package com.valsalia.sql.excel;

interface CellAddress {

	int getRowIndex();

	int getColIndex();

}

package com.valsalia.global;

/**
 * What reading a row gave: FOUND for a row that was read. Written from TableDefinition.readRows.
 */
public enum RowState {
	FOUND
}

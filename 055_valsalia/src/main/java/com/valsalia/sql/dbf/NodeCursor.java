/*
 * Holds an index node together with a position within that node.
 */
package com.valsalia.sql.dbf;

class NodeCursor {
	DbfIndexBase node;
	int position;

	protected NodeCursor(DbfIndexBase node, int position) {
		this.node = node;
		this.position = position;
	}

}

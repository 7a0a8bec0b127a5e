/*
 * Child statement that also records an integer offset from its constructor.
 */
package com.valsalia.sql;

class SubTable extends ChildStatement {
	protected int offset;
	protected SubTable(QueryState qs, int offset){
		super(qs);
		this.offset = offset;
	}
}

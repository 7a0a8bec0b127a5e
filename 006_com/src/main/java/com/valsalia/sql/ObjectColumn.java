/*
 * A column that keeps its own reference to the owning column and carries it over when copied from
 * another ObjectColumn; columnCount reports its size.
 */
package com.valsalia.sql;



public class ObjectColumn extends ColumnFactory {

	private transient Column owner;

	public Column getOwner() {
		return owner;
	}

	int columnCount() {
		return this.size();
	}

	public ObjectColumn(ResultReader resultReader, ConnectionProperties parent, int arrayId, String name,
			Column owner, String alias) {
		super(resultReader, parent, arrayId, name, owner, alias);
		this.owner = owner;
	}

	public void copyFrom(Column other) {
		super.copyFrom(other);
		if( other instanceof ObjectColumn ) {
			owner = ((ObjectColumn) other).owner;
		}
	}
}

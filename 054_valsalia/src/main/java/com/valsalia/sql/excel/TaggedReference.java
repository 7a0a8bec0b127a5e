/*
 * IndexedReference that also carries an integer tag set at construction.
 */
package com.valsalia.sql.excel;

class TaggedReference extends IndexedReference
{
	protected int tag;

	protected TaggedReference(int row, int column, Object value, int tag)
	{
		super(row, column, value);
		this.tag = tag;
	}
}

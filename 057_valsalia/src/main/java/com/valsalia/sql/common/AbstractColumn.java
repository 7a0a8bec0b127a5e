package com.valsalia.sql.common;

/**
 * Base of a table file's column: the attributes its header gives every column
 * (name bytes, field id, type code, marked); subclasses decode the name.
 */
public abstract class AbstractColumn
{
	public byte[] name;

	public int fieldId;

	public byte typeCode;

	public boolean marked;

	/** The column's name as text. */
	public abstract String getText();

	/** The column's name decoded in the given charset. */
	public abstract String toText(String encoding);

	/** Takes the other column's attributes. */
	protected void copyAttributes(AbstractColumn other)
	{
		this.name = other.name;
		this.fieldId = other.fieldId;
		this.typeCode = other.typeCode;
		this.marked = other.marked;
	}
}

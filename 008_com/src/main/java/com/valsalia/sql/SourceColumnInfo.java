package com.valsalia.sql;

class SourceColumnInfo extends FieldDef
{
	com.dorlafen.global.QualifiedName					  source;

	protected											  SourceColumnInfo		(int fieldIndex, Boolean collation, com.dorlafen.global.QualifiedName name, com.dorlafen.global.QualifiedName source)
	{
		super (fieldIndex, collation, name);
		this.source = source;
	}

	@Override
	protected void										  appendTo				(com.dorlafen.global.ObjectArrayList dest)
	{
		super.appendTo (dest);

		// Adds a SOURCE_<index> entry after the base entries; field index 2 gives "SOURCE_2".
		dest.append (new Object [] { getName (), "SOURCE_" + getIndex (), source, connection});
	}
}

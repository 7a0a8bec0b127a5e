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
	protected void										  writeTo				(com.dorlafen.global.ObjectArrayList dest)
	{
		super.writeTo (dest);

		// Adds the source object after the base entries: kind 9 (CLONE DATABASE) gives "SOURCE_DATABASE".
		dest.append (new Object [] { getName (), "SOURCE_" + getIndex (), source, name});
	}
}

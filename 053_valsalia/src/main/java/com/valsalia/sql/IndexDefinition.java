package com.valsalia.sql;

/**
 * An index as a constraint or CREATE INDEX defines it: its key expression (definition), its key
 * type (2 unique, 3 primary key, others plain) and whether each key sorts descending.
 */
public class IndexDefinition
{
	public String definition;
	public int keyType;
	public boolean[] descending;
}

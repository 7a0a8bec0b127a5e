/*
 * Loads SQL code tables once, when the class initializes, through CodeTableLoader.
 */
package com.valsalia.sql;

import com.valsalia.global.CodeTableLoader;

/**
 * Code tables of SQL commands.
 */
class SqlCodeTables
{
	protected static final short[][] codeTables;
	static
	{
		codeTables	= CodeTableLoader.loadCodeTables("");;

	}
	
	protected static final short[] codeTable;
	static
	{
		// Makes its own loader call and keeps only the first table.
		codeTable	= CodeTableLoader.loadCodeTables("")[0];;
	}

}

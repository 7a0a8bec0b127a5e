/*
 * Holds the type table for a Sybase source and a DB2-typed target, which MappingSelector returns
 * when the source dialect is SYBASE and the target is EXCEL. A private constructor registers each
 * Sybase type with an array of candidate target types, and getInstance builds one instance on
 * first use and returns it afterward.
 */
package com.valsalia.data.export.mapping;

import com.valsalia.data.export.mapping3.DB2Types;
import com.valsalia.data.export.mapping3.DataType;
import com.valsalia.data.export.mapping3.SybaseTypes;

public class TypeMapping extends AbstractMapping {

	/**
	 * Stays null until the first getInstance call; it is shared by all callers after that.
	 */
	private static AbstractMapping instance = null;
	
	private TypeMapping() {
		// Several source types get more than one candidate. For example, CHAR can go to CHAR,
		// VARCHAR or LONGVARCHAR, so a wider target type is still listed when the narrowest one
		// does not fit.
		addMapping(SybaseTypes.BINARY_FIXED, new DataType[]{
				DB2Types.BINARY,DB2Types.VARBINARY
		});
		addMapping(SybaseTypes.VARBINARY, new DataType[]{DB2Types.VARBINARY});
		addMapping(SybaseTypes.BIT, new DataType[]{DB2Types.BIT});
		addMapping(SybaseTypes.TINYINT, new DataType[]{ DB2Types.INTEGER});
		addMapping(SybaseTypes.SMALLINT, new DataType[]{ DB2Types.INTEGER});
		addMapping(SybaseTypes.INTEGER, new DataType[]{ DB2Types.INTEGER});
		addMapping(SybaseTypes.REAL, new DataType[]{ DB2Types.FLOAT,DB2Types.DOUBLE});
		addMapping(SybaseTypes.DOUBLE, new DataType[]{DB2Types.DOUBLE});
		addMapping(SybaseTypes.FLOAT, new DataType[]{ DB2Types.DOUBLE});
		addMapping(SybaseTypes.DECIMAL, new DataType[]{DB2Types.DECIMAL});
		addMapping(SybaseTypes.NUMERIC, new DataType[]{DB2Types.NUMERIC});
		
		addMapping(SybaseTypes.CHAR, new DataType[]{
				DB2Types.CHAR,DB2Types.VARCHAR,DB2Types.LONGVARCHAR
		});
		
		addMapping(SybaseTypes.VARCHAR, new DataType[]{
				DB2Types.VARCHAR,DB2Types.LONGVARCHAR
		});
		addMapping(SybaseTypes.NCHAR, new DataType[]{		
			    DB2Types.CHAR,DB2Types.VARCHAR,DB2Types.LONGVARCHAR
		});
		addMapping(SybaseTypes.UNIVARCHAR,new DataType[]{
				DB2Types.VARCHAR,DB2Types.LONGVARCHAR
		});
		addMapping(SybaseTypes.NVARCHAR, new DataType[]{
			    DB2Types.CHAR,DB2Types.VARCHAR,DB2Types.LONGVARCHAR
		});
		addMapping(SybaseTypes.UNICHAR, new DataType[]{
				DB2Types.VARCHAR,DB2Types.LONGVARCHAR
		});
		addMapping(SybaseTypes.SYSNAME, new DataType[]{DB2Types.VARCHAR,DB2Types.CHAR});
		
		addMapping(SybaseTypes.DATE, new DataType[]{DB2Types.DATE});
		addMapping(SybaseTypes.TIME, new DataType[]{DB2Types.TIME});
		addMapping(SybaseTypes.TIMESTAMP, new DataType[]{DB2Types.TIMESTAMP});
		// SMALLDATETIME and DATETIME map to TIMESTAMP, or to DATE.
		addMapping(SybaseTypes.SMALLDATETIME, new DataType[]	{ DB2Types.TIMESTAMP,DB2Types.DATE});
		addMapping(SybaseTypes.DATETIME, new DataType[]			{DB2Types.TIMESTAMP,DB2Types.DATE});
		
		// Both money types list a currency type first and NUMERIC as a plain numeric alternative.
		addMapping(SybaseTypes.MONEY,	 	 new DataType[]{DB2Types.OTHER_CURRENCY,DB2Types.NUMERIC});
		addMapping(SybaseTypes.SMALLMONEY,	 new DataType[]{DB2Types.OTHER_CURRENCY,DB2Types.NUMERIC});
		
		addMapping(SybaseTypes.IMAGE, new DataType[] {DB2Types.LONGVARBINARY,DB2Types.BLOB});
		addMapping(SybaseTypes.TEXT, new DataType[]  {DB2Types.LONGVARCHAR,DB2Types.CLOB});
	}


	/**
	 * The check-then-create step is not synchronized, so this relies on callers reaching it from
	 * one thread at a time.
	 */
	protected static AbstractMapping getInstance() {
		if (instance == null) {
			instance = new TypeMapping();
		}
		return instance;
	}
}

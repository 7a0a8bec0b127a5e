/*
 * Integer codes for column types. The standard names carry the same values as java.sql.Types, and
 * the registries pass these numbers to DataType as literals. The ORACLE_* entries and a few others
 * add codes outside that standard set. Unset precision and scale values elsewhere use -1234567,
 * not any code here.
 */
package com.valsalia.data.export.jdbc.types;

class SqlTypeCodes
{
	public final static int	BIT			    = -7;

	public final static int	TINYINT			= -6;

	public final static int	SMALLINT		= 5;

	public final static int	INTEGER			= 4;

	public final static int	BIGINT			= -5;

	public final static int	FLOAT			= 6;

	public final static int	REAL			= 7;

	public final static int	DOUBLE			= 8;

	public final static int	NUMERIC			= 2;

	public final static int	DECIMAL			= 3;

	public final static int	CHAR			= 1;

	public final static int	VARCHAR			= 12;

	public final static int	LONGVARCHAR		= -1;

	public final static int	DATE			= 91;

	public final static int	TIME			= 92;

	public final static int	TIMESTAMP		= 93;

	/**
	 * OracleTypes uses -101 to -104 for its time zone and interval types, while its plain
	 * TIMESTAMP uses 93 rather than -100.
	 */
	public final static int	ORACLE_TIMESTAMP			= -100;
	public final static int	ORACLE_TIMESTAMP_TZ			= -101;
	public final static int	ORACLE_TIMESTAMP_LTZ		= -102;
	public final static int	ORACLE_INTERVAL_YEAR_MONTH	= -103;
	public final static int	ORACLE_INTERVAL_DAY_SECOND	= -104;

	public final static int	BINARY			= -2;

	public final static int	VARBINARY		= -3;

	public final static int	LONGVARBINARY	= -4;

	public final static int	ROWID			= -8;

	public final static int	ORACLE_CURSOR	= -10;

	public final static int	BLOB			= 2004;

	public final static int	CLOB			= 2005;

	public final static int	BFILE			       = -13;

	public final static int	STRUCT			= 2002;

	public final static int	ARRAY			= 2003;

	public final static int	REF				= 2006;

	public final static int	ORACLE_OPAQUE			= 2007;
	public final static int	ORACLE_JAVA_STRUCT		= 2008;

	public final static int	JAVA_OBJECT		= 2000;

	public final static int	ORACLE_PLSQL_INDEX_TABLE	= -14;
	public final static int	ORACLE_BINARY_FLOAT			= 100;
	public final static int	ORACLE_BINARY_DOUBLE		= 101;

	/**
	 * Zero is a type code of its own here. It is not an unset marker.
	 */
	public final static int	NULL			       = 0;

	/**
	 * NUMERIC_ALT equals NUMERIC and BINARY_ALT equals BINARY, so a switch cannot list both names
	 * of a pair as separate case labels.
	 */
	public final static int	NUMERIC_ALT		       = 2;

	public final static int	BINARY_ALT		       = -2;

	/**
	 * 1111 is also the code of ColumnType.UNKNOWN_TYPE and of the OTHER and UROWID entries in the
	 * registries.
	 */
	public final static int	OTHER					= 1111;

	public final static int	ORACLE_FIXED_CHAR		= 999;

	public final static int	DATALINK			   = 70;

	public final static int	BOOLEAN			       = 16;
}

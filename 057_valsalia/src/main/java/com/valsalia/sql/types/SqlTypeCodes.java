/*
 * Integer codes that tag each SqlType. Most match the java.sql.Types constants of the same name,
 * such as VARCHAR 12, TIMESTAMP 93 and OTHER 1111.
 */
package com.valsalia.sql.types;

public class SqlTypeCodes {
	public final static int BIT=-7;
	public final static int TINYINT=-6;
	public final static int SMALLINT=5;
	public final static int INTEGER=4;
	public final static int BIGINT=-5;
	public final static int CODE_999=999;
	public final static int FLOAT=6;
	public final static int REAL=7;
	public final static int DOUBLE=8;
	public final static int NUMERIC=2;
	public final static int DECIMAL=3;
	public final static int CHAR=1;
	public final static int VARCHAR=12;
	public final static int LONGVARCHAR=-1;
	public final static int DATE=91;
	public final static int TIME=92;
	public final static int TIMESTAMP=93;
	public final static int CODE_MINUS_100=-100;
	/**
	 * The time-zone and interval codes are negative values of their own. TIMESTAMP_WITH_TIMEZONE
	 * here is -101, not the 2014 used by java.sql.Types.
	 */
	public final static int TIMESTAMP_WITH_TIMEZONE=-101;
	public final static int TIMESTAMP_WITH_LOCAL_TIMEZONE=-102;

	public final static int INTERVAL_YEAR_TO_MONTH=-103;
	public final static int INTERVAL_DAY_TO_SECOND=-104;
	public final static int BINARY=-2;
	public final static int VARBINARY=-3;
	public final static int LONGVARBINARY=-4;
	public final static int ROWID=-8;
	public final static int CODE_MINUS_10=-10;
	public final static int BLOB=2004;
	public final static int CLOB=2005;
	public final static int BFILE=-13;
	public final static int STRUCT=2002;
	public final static int ARRAY=2003;
	public final static int REF=2006;
	public final static int DATALINK=2007;
	public final static int CODE_2008=2008;
	public final static int JAVA_OBJECT=2000;
	public final static int CODE_MINUS_14=-14;
	public final static int CODE_100=100;
	public final static int CODE_101=101;
	public final static int NULL=0;
	/**
	 * NUMERIC_ALT and BINARY_ALT repeat NUMERIC (2) and BINARY (-2), so a switch cannot use both
	 * names of a pair as case labels.
	 */
	public final static int NUMERIC_ALT=2;
	public final static int BINARY_ALT=-2;
	public final static int OTHER=1111;
	public final static int DISTINCT=2001;
	public final static int BOOLEAN=16;

}

/*
 * Names integer SQL type codes used as the sqlType of TypeKind entries. The standard names carry
 * the java.sql.Types values, and the extra codes are the ones the registries use, such as
 * OracleTypes with -13 and -101 to -104.
 */
package com.valsalia.sql.types;

public class JdbcTypes {

    public static final int BIT = -7;
    public static final int TINYINT = -6;
    public static final int SMALLINT = 5;
    public static final int INTEGER = 4;
    public static final int BIGINT = -5;
    public static final int FLOAT = 6;
    public static final int REAL = 7;
    public static final int DOUBLE = 8;
    public static final int NUMERIC = 2;
    public static final int DECIMAL = 3;
    public static final int CHAR = 1;
    public static final int VARCHAR = 12;
    public static final int LONGVARCHAR = -1;
    public static final int DATE = 91;
    public static final int TIME = 92;
    public static final int TIMESTAMP = 93;
    public static final int DATALINK_70 = 70;

    /**
     * Codes outside java.sql.Types, referenced by the Oracle interval and time-zone kinds.
     */
    public static final int TYPE_NEG_100 = -100;
    public static final int TIMESTAMP_WITH_TIMEZONE_NEG_101 = -101;
    public static final int TIMESTAMP_WITH_LOCAL_TIMEZONE_NEG_102 = -102;
    public static final int INTERVAL_YEAR_MONTH = -103;
    public static final int INTERVAL_DAY_SECOND = -104;

    public static final int BINARY = -2;
    public static final int VARBINARY = -3;
    public static final int LONGVARBINARY = -4;
    public static final int ROWID = -8;
    public static final int CURSOR = -10;
    public static final int BLOB = 2004;
    public static final int CLOB = 2005;
    public static final int BFILE = -13;
    public static final int STRUCT = 2002;
    public static final int ARRAY = 2003;
    public static final int REF = 2006;
    public static final int TYPE_2007 = 2007;
    public static final int TYPE_2008 = 2008;
    public static final int JAVA_OBJECT = 2000;
    public static final int TYPE_NEG_14 = -14;


    public static final int VENDOR_100 = 100;
    public static final int VENDOR_101 = 101;

    /**
     * NUMERIC_ALIAS equals NUMERIC and RAW equals BINARY, so a switch cannot use both names of a
     * pair as case labels.
     */
    public static final int NULL = 0;
    public static final int NUMERIC_ALIAS = 2;
    public static final int RAW = -2;
    public static final int OTHER = 1111;

    public static final int TYPE_999 = 999;
    public static final int BOOLEAN = 16;

}

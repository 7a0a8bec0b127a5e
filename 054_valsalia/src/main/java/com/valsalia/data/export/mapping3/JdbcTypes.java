/*
 * Integer JDBC type codes keyed by name; standard names such as CHAR, VARCHAR, DECIMAL and
 * TIMESTAMP carry the same values as java.sql.Types, and the other entries are extra codes used as
 * named.
 */
package com.valsalia.data.export.mapping3;

class JdbcTypes {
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
    public static final int VENDOR_NEG_100 = -100;
    public static final int VENDOR_NEG_101 = -101;
    public static final int VENDOR_NEG_102 = -102;
    /**
     * OracleTypes uses these two codes for its interval types.
     */
    public static final int INTERVAL_YEAR_TO_MONTH = -103;
    public static final int INTERVAL_DAY_TO_SECOND = -104;
    public static final int BINARY = -2;
    public static final int VARBINARY = -3;
    public static final int LONGVARBINARY = -4;
    public static final int ROWID = -8;
    public static final int ORACLE_CURSOR = -10;
    public static final int BLOB = 2004;
    public static final int CLOB = 2005;
    public static final int BFILE = -13;
    public static final int REF = 2006;
    public static final int STRUCT = 2002;
    public static final int ARRAY = 2003;
    public static final int DATALINK_2007 = 2007;
    public static final int REF_CURSOR = 2008;
    public static final int JAVA_OBJECT = 2000;
    public static final int VENDOR_NEG_14 = -14;
    public static final int VENDOR_100 = 100;
    public static final int VENDOR_101 = 101;
    public static final int NULL = 0;
    /**
     * NUMERIC_ALT and BINARY_ALT repeat the values of NUMERIC and BINARY, so a lookup by value
     * cannot tell the pairs apart, and the two members of a pair cannot both label cases in one
     * switch.
     */
    public static final int NUMERIC_ALT = 2;
    public static final int BINARY_ALT = -2;
    public static final int OTHER = 1111;
    public static final int VENDOR_999 = 999;

    /**
     * DATALINK here is 70, the java.sql.Types value, and differs from DATALINK_2007.
     */
    public static final int DATALINK = 70;
    public static final int BOOLEAN = 16;
}

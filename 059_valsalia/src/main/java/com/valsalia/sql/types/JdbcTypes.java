/*
 * Integer type codes shared by the SqlType registries. Most are copied from java.sql.Types; the
 * others are literals, four of them derived from VENDOR_CODE_A so that they sit just below it.
 */
package com.valsalia.sql.types;

/**
 * JdbcTypes immutable list of JDBC types.
 */
public class JdbcTypes {
    public static final int BIT = java.sql.Types.BIT;

    public static final int TINYINT = java.sql.Types.TINYINT;

    public static final int SMALLINT = java.sql.Types.SMALLINT;

    public static final int INTEGER = java.sql.Types.INTEGER;

    public static final int BIGINT = java.sql.Types.BIGINT;

    public static final int FLOAT = java.sql.Types.FLOAT;

    public static final int REAL = java.sql.Types.REAL;

    public static final int DOUBLE = java.sql.Types.DOUBLE;

    public static final int NUMERIC = java.sql.Types.NUMERIC;

    public static final int DECIMAL = java.sql.Types.DECIMAL;

    public static final int CHAR = java.sql.Types.CHAR;

    public static final int VARCHAR = java.sql.Types.VARCHAR;

    public static final int LONGVARCHAR = java.sql.Types.LONGVARCHAR;

    public static final int DATE = java.sql.Types.DATE;

    public static final int TIME = java.sql.Types.TIME;

    public static final int TIMESTAMP = java.sql.Types.TIMESTAMP;

    public static final int VENDOR_CODE_A = -100;

    /**
     * Codes count down from VENDOR_CODE_A: this one is -101, then -102, -103 and -104 below, so
     * changing the base moves all four together.
     */
    public static final int TIMESTAMP_WITH_TZ = VENDOR_CODE_A - 1;

    public static final int TIMESTAMP_WITH_LTZ = VENDOR_CODE_A - 2;

    public static final int INTERVAL_YEAR_MONTH = VENDOR_CODE_A - 3;

    public static final int INTERVAL_DAY_SECOND = VENDOR_CODE_A - 4;

    public static final int BINARY = java.sql.Types.BINARY;

    public static final int VARBINARY = java.sql.Types.VARBINARY;

    public static final int LONGVARBINARY = java.sql.Types.LONGVARBINARY;

    public static final int ROWID = java.sql.Types.ROWID;

    public static final int VENDOR_CODE_R = -10;

    public static final int BLOB = java.sql.Types.BLOB;

    public static final int CLOB = java.sql.Types.CLOB;

    /**
     * OracleTypes.BFILE carries this code, next to CURSOR's -14 below.
     */
    public static final int BFILE = -13;

    public static final int STRUCT = java.sql.Types.STRUCT;

    public static final int ARRAY = java.sql.Types.ARRAY;

    public static final int REF = java.sql.Types.REF;

    public static final int VENDOR_CODE_2007 = 2007;

    public static final int VENDOR_CODE_2008 = 2008;

    public static final int JAVA_OBJECT = java.sql.Types.JAVA_OBJECT;

    public static final int CURSOR = -14;

    public static final int VENDOR_CODE_100 = 100;

    public static final int VENDOR_CODE_101 = 101;

    public static final int NULL = 0;

    /**
     * Equal to NUMERIC, as BINARY_ALIAS is to BINARY, so a switch cannot use both constants of a
     * pair as separate case labels.
     */
    public static final int NUMERIC_ALIAS = java.sql.Types.NUMERIC;

    public static final int BINARY_ALIAS = java.sql.Types.BINARY;

    public static final int OTHER = java.sql.Types.OTHER;

    public static final int VENDOR_CODE_999 = 999;

    public static final int VENDOR_CODE_70 = 70;

    /**
     * A literal, not taken from java.sql.Types; AccessTypes and StandardTypes map both their BIT
     * and BOOLEAN types to this code, so the two names share one JDBC type.
     */
    public static final int BOOLEAN = 16;

}

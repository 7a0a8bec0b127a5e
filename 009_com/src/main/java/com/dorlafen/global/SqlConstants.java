/*
 * Holds shared static constants: buffer and capacity sizes, empty arrays, boxed and temporal zero
 * values, a common lock object and internal SQL type codes. normalizeType translates the internal
 * codes into java.sql.Types values. Every field is static final, so each array and object here is
 * one shared instance.
 */
package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class SqlConstants {

    public static final int BUFFER_SIZE = 4096 ;
    public static final char[] EMPTY_CHARS = new char[0] ;
    public static final byte[] EMPTY_BYTES = new byte[0] ;
    public static final int[] EMPTY_INTS = new int[0] ;
    public static final String EMPTY_STRING = "" ;
    public static final String[] EMPTY_STRINGS = new String[0] ;

    /**
     * Built with new Integer, so these are distinct from Integer.valueOf instances; compare them
     * with equals, not ==.
     */
    public static final Integer ONE = new Integer(1) ;
    public static final Integer ZERO = new Integer(0) ;
    /**
     * BigDecimal.equals takes scale into account, so this zero is equal only to zeros of scale 0,
     * while compareTo ignores scale.
     */
    public static final BigDecimal ZERO_DECIMAL = new BigDecimal(0);
    /**
     * Each is built from the millisecond value 0 and shared. These java.sql types are mutable, so
     * callers must not change them.
     */
    public static final java.sql.Date EPOCH_DATE = new java.sql.Date(0) ;
    public static final Time EPOCH_TIME = new Time(0) ;
    public static final Timestamp EPOCH_TIMESTAMP = new Timestamp(0) ;

    /**
     * A single monitor shared by every piece of code that synchronizes on it.
     */
    public static final Object LOCK = new Object() ;

    public static final int MAGIC = -80298029 ;

    public static final int TYPE_DECIMAL = 1112;
    public static final int TYPE_BINARY_A = 1113;
    public static final int TYPE_BINARY_B = 1114;
    public static final int TYPE_INT = 1115;

    public static final int TYPE_SMALLINT = 1116;

    public static final int TYPE_BINARY = 1117;

    public static final int TYPE_BINARY_C = 1118;

    public static final int TYPE_CHAR_A = 1119;
    public static final int TYPE_CHAR_B = 1120;


    public static final int TYPE_TEXT_A = 1132;

    public static final int TYPE_TEXT_B = 1133;

    public static final int TYPE_ARRAY = 1134;

    public static final int TYPE_ARRAY_B = 1135;

    public static final int TYPE_OTHER = 1422;


    public static final int TYPE_JAVA_OBJECT = 2000;


    public static final int TYPE_STRUCT = 2004;


    public static final int TYPE_REF = 2005;


    public static final int TYPE_DATALINK = 2003;

    public static final int DEFAULT_CAPACITY = 16 ;

    public static final int TYPE_TIMESTAMP_TZ = 2009;


    // Maps the internal type codes to java.sql.Types values; other codes pass through.
    public static final int normalizeType(int ty) {
        // For example, TYPE_TEXT_B becomes Types.LONGVARCHAR and TYPE_ARRAY becomes the value of
        // TYPE_DATALINK. TYPE_TIMESTAMP_TZ and unlisted codes such as TYPE_CHAR_A come back
        // unchanged.
        switch (ty) {
            case TYPE_BINARY_A:
            case TYPE_BINARY_B:
            case TYPE_BINARY_C:
                return Types.LONGVARBINARY;
            case TYPE_DECIMAL:
                return Types.NUMERIC;
            case TYPE_SMALLINT:
                return Types.SMALLINT;
            case TYPE_INT:
                return Types.INTEGER;
            case TYPE_BINARY:
                return Types.BINARY;
            case TYPE_TEXT_A:
            case TYPE_TEXT_B:
                return Types.LONGVARCHAR;
            case TYPE_TIMESTAMP_TZ:
                return TYPE_TIMESTAMP_TZ;
            case TYPE_ARRAY:
                return TYPE_DATALINK ;
            default:
                return ty;
        }
    }



}

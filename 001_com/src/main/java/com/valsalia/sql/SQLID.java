/*
 * Defines the integer ids used to tell SQL tokens, statement keys, column options, operators and
 * index parts apart. The ids are grouped in separate numeric blocks (1–8, 101–113, 150–152 and so
 * on), with UNKNOWN (-1) marking an invalid id. Every *_TOKEN constant has package access, while
 * the other ids are public. The one method, toJdbcType, turns a relation type id into a boxed
 * java.sql.Types code and falls back to UNKNOWN.
 */
package com.valsalia.sql;

/**
 * SQL ID constants identify relation operators, binary operators, and so on.
 * UNKNOWN (-1) identifies an invalid ID.
 */
public final class SQLID {
    /**
     * Also what toJdbcType returns, boxed, for an id it doesn't map. No other id in this class is
     * negative, so -1 can't be mistaken for a real one.
     */
    public static final int UNKNOWN = -1;

    final static int CASE_TOKEN = 1;
    final static int FOR_TOKEN = 2;
    final static int DROP_TOKEN = 3;
    final static int IF_TOKEN = 4;
    final static int TRY_TOKEN = 5;
    final static int GOTO_TOKEN = 6;
    final static int VOID_TOKEN = 7;
    final static int CHECK_TOKEN = 8;

    final static int FROM_TOKEN = 101;
    public final static int TABLE_NAME_KEY = 102;
    final static int NULL_TOKEN = 103;
    final static int LONG_TOKEN = 104;
    final static int NEW_TOKEN = 105;
    final static int ALIAS_TOKEN = 106;
    public final static int COLUMN_DEFINITION_LIST_KEY = 107;
    final static int INT_TOKEN = 108;
    final static int BREAK_TOKEN = 109;
    final static int END_TOKEN = 110;
    final static int CHAR_TOKEN = 111;
    final static int ELSE_TOKEN = 112;
    final static int DO_TOKEN = 113;

    /// Default value constraint.
    public final static int DEFAULT_OPTION = 150;
    /// Not Null column constraint.
    public final static int NULL_CONSTRAINT = 151;
    /// Unique index specification.
    public final static int UNIQUE_SPECIFICATION = 152;

    public final static int REVERSE_STRING_EQUAL = 201;
    final public static int INDEX_NAME_LIST_KEY = 401;
    /**
     * index file name referenced in the Create Index statement.
     */
    final public static int INDEX_FILE_NAME_KEY = 402;
    final public static int INDEX_EXPRESSION_LIST_KEY = 403;
    /**
     * Index unique key.
     */
    final public static int INDEX_UNIQUE_ALL_KEY = 404;

    public final static int SQL_TSI_FRAC_SECOND = 301;
    public final static int SQL_TSI_QUARTER = 302;

    final static int BYTE_TOKEN = 451;

    /**
     * Retrieves whether the value is null.
     */
    public final static int IS_NULL = 501;
    /**
     * Retrieves whether the value is not null.
     */
    public final static int IS_NOT_NULL = 502;

    public final static int RTRIM_CHAR = 601;
    public final static int XBASE_CHAR_COMPATIBLE = 602;

    /**
     * Maps a relation type id to its java.sql.Types value, or UNKNOWN.
     */
    protected static final Integer toJdbcType(int relation) {
        // The ids 54 to 71 switched on here have no named constants in this class. 68 and any
        // other unlisted value fall to the default branch: toJdbcType(57) gives Types.VARCHAR,
        // while toJdbcType(68) gives UNKNOWN.
        switch (relation) {
            case 54:
                // Every branch allocates a fresh Integer, so results must be compared with equals
                // or intValue(), never with ==.
                return new Integer(java.sql.Types.CHAR);
            case 55:
                return new Integer(java.sql.Types.DECIMAL);
            case 56:
                return new Integer(java.sql.Types.INTEGER);
            case 57:
                return new Integer(java.sql.Types.VARCHAR);
            case 58:
                return new Integer(java.sql.Types.BIT);
            case 59:
                return new Integer(java.sql.Types.NUMERIC);
            case 60:
                return new Integer(java.sql.Types.SMALLINT);
            case 61:
                return new Integer(java.sql.Types.FLOAT);
            case 62:
                return new Integer(java.sql.Types.REAL);
            case 63:
                return new Integer(java.sql.Types.DOUBLE);
            case 64:
                // Case 64 returns the literal 8064 rather than a java.sql.Types constant.
                return new Integer(8064);
            case 65:
                return new Integer(java.sql.Types.DATE);
            case 66:
                return new Integer(java.sql.Types.TIME);
            case 67:
                return new Integer(java.sql.Types.TIMESTAMP);
            case 69:
                return new Integer(java.sql.Types.JAVA_OBJECT);
                // variable-length character string data
            case 70:
                return new Integer(java.sql.Types.CLOB);
                // variable-length binary data.
            case 71:
                return new Integer(java.sql.Types.BLOB);
            // The result is never null; an unmapped id yields an Integer holding -1, which can be
            // checked with intValue() == UNKNOWN.
            default:
                return new Integer(UNKNOWN);
        }

    }

}

/*
 * Holds Oracle column types as shared static SqlType constants, each configured by the static
 * block just below it, since static initializers run in textual order. A single OracleTypes
 * instance, built lazily by getInstance, puts most of these constants into the inherited list and
 * name map, so TypeRegistry.findType can resolve a string such as VARCHAR2(20) back to a constant
 * and SqlType.format can render one with a size and scale. Names holding ? mark where format
 * inserts its arguments.
 */
package com.valsalia.sql.types;

public class OracleTypes extends TypeRegistry {
    /**
     * Cached singleton; null until getInstance first builds it.
     */
    private static TypeRegistry instance = null;
    private static String productName = "ORACLE";

    public static SqlType BFILE = new SqlType("BFILE", JdbcTypes.BFILE);
    static {
        BFILE.setSigned(false);
    }

    public static SqlType BLOB = new SqlType("BLOB", JdbcTypes.BLOB);

    /**
     * findType keys this as CHAR, so a lookup of CHAR(10) resolves here; format(10, UNSET)
     * replaces the ? and gives CHAR(10).
     */
    public static SqlType CHAR = new SqlType("CHAR(?)", JdbcTypes.CHAR);
    static {
        CHAR.setSizeRange(1, 2000);
        CHAR.setFlags(SqlType.FLAG_SIZE);
    }
    /**
     * Keyed as CHARCHAR, distinct from plain CHAR, and format(10, UNSET) gives CHAR(10 CHAR).
     */
    public static SqlType CHAR_CHAR_LENGTH = new SqlType("CHAR(? CHAR)", JdbcTypes.CHAR);
    static {
        CHAR_CHAR_LENGTH.setSizeRange(1, 2000);
        CHAR_CHAR_LENGTH.setFlags(SqlType.FLAG_SIZE);
    }

    public static SqlType CLOB = new SqlType("CLOB", JdbcTypes.CLOB);
    static {
        CLOB.setNullable(false);
    }

    public static SqlType DATE = new SqlType("DATE", JdbcTypes.DATE);

    /**
     * With flags set to FLAG_NO_ARGS alone, format always returns the bare name without
     * validating, so the size range is never applied here.
     */
    public static SqlType DOUBLE_PRECISION = new SqlType("DOUBLE PRECISION", JdbcTypes.FLOAT);
    static {
        DOUBLE_PRECISION.setSizeRange(1, 126);
        DOUBLE_PRECISION.setFlags(SqlType.FLAG_NO_ARGS);
    }
    public static SqlType FLOAT = new SqlType("FLOAT", JdbcTypes.FLOAT);
    static {
        FLOAT.setSizeRange(1, 126);
        FLOAT.setFlags(SqlType.FLAG_SIZE | SqlType.FLAG_NO_ARGS);
    }

    public static SqlType INTEGER = new SqlType("INTEGER", JdbcTypes.INTEGER);
    /**
     * Both placeholders: format(2, 6) gives INTERVAL DAY(2)  TO SECOND (6); format(UNSET, UNSET)
     * strips the empty brackets and gives INTERVAL DAY  TO SECOND followed by a space;
     * format(UNSET, 6) throws, because a missing size is an error whenever a size flag is set.
     */
    public static SqlType INTERVAL_DAY_SECOND = new SqlType("INTERVAL DAY(?)  TO SECOND (?)", JdbcTypes.INTERVAL_DAY_SECOND);
    static {
        INTERVAL_DAY_SECOND.setSizeRange(0, 9);
        INTERVAL_DAY_SECOND.setScaleRange(0, 9);
        INTERVAL_DAY_SECOND.setFlags(SqlType.FLAG_SIZE_AND_SCALE | SqlType.FLAG_SIZE | SqlType.FLAG_SCALE | SqlType.FLAG_NO_ARGS);
    }
    public static SqlType INTERVAL_YEAR_MONTH = new SqlType("INTERVAL  YEAR(?) TO MONTH", JdbcTypes.INTERVAL_YEAR_MONTH);
    static {
        INTERVAL_YEAR_MONTH.setSizeRange(0, 9);
        INTERVAL_YEAR_MONTH.setFlags(SqlType.FLAG_SIZE | SqlType.FLAG_NO_ARGS);
    }

    public static SqlType LONG = new SqlType("LONG", JdbcTypes.LONGVARCHAR);
    public static SqlType LONG_RAW = new SqlType("LONG RAW", JdbcTypes.LONGVARBINARY);
    static {
        LONG_RAW.setNullable(false);
    }
    /**
     * No setFlags call, so the default FLAG_NO_ARGS holds and format ignores the 2..5 range.
     */
    public static SqlType MLSLABEL = new SqlType("MLSLABEL", JdbcTypes.VARBINARY);
    static {
        MLSLABEL.setSizeRange(2, 5);
    }

    public static SqlType NCHAR = new SqlType("NCHAR", JdbcTypes.CHAR);
    static {
        NCHAR.setSizeRange(1, 1000);
        NCHAR.setFlags(SqlType.FLAG_SIZE);
    }

    public static SqlType NCLOB = new SqlType("NCLOB", JdbcTypes.CLOB);

    public static SqlType NUMBER = new SqlType("NUMBER", JdbcTypes.DECIMAL);
    //precision:[1-38]
    //scale   : [-84~127]
    static {
        NUMBER.setSizeRange(1, 38);
        NUMBER.setScaleRange(-84, 127);
        NUMBER.setFlags(SqlType.FLAG_SIZE_AND_SCALE | SqlType.FLAG_SIZE | SqlType.FLAG_NO_ARGS);
    }

    public static SqlType NVARCHAR2 = new SqlType("NVARCHAR2", JdbcTypes.VARCHAR);
    static {
        NVARCHAR2.setSizeRange(1, 2000);
        NVARCHAR2.setFlags(SqlType.FLAG_SIZE);
    }

    public static SqlType RAW = new SqlType("RAW", JdbcTypes.BINARY);
    static {
        RAW.setSizeRange(1, 2000);
        RAW.setFlags(SqlType.FLAG_SIZE);
    }

    public static SqlType BINARY_FLOAT = new SqlType("BINARY_FLOAT", JdbcTypes.FLOAT);
    public static SqlType BINARY_DOUBLE = new SqlType("BINARY_DOUBLE", JdbcTypes.DOUBLE);
    public static SqlType REAL = new SqlType("REAL", JdbcTypes.REAL);
    static {
        REAL.setSizeRange(1, 63);
    }
    public static SqlType ROWID = new SqlType("ROWID", JdbcTypes.ROWID);

    //TIMESTAMP [ (fractional_seconds_precision) ]  
    public static SqlType TIMESTAMP = new SqlType("TIMESTAMP", JdbcTypes.TIMESTAMP);
    static {
        TIMESTAMP.setSizeRange(0, 9);
        TIMESTAMP.setFlags(SqlType.FLAG_NO_ARGS | SqlType.FLAG_SIZE);
        //size is <10
    }
    /**
     * Only FLAG_SIZE is set, so a size is required: format(UNSET, UNSET) throws, and format(6,
     * UNSET) gives TIMESTAMP (6) WITH TIME ZONE. The lookup key is TIMESTAMPWITHTIMEZONE.
     */
    public static SqlType TIMESTAMP_WITH_TZ = new SqlType("TIMESTAMP (?) WITH TIME ZONE", JdbcTypes.TIMESTAMP_WITH_TZ);
    //TIMESTAMP [ (fractional_seconds_precision) ] WITH TIME ZONE 
    static {
        TIMESTAMP_WITH_TZ.setSizeRange(0, 9);
        TIMESTAMP_WITH_TZ.setFlags(SqlType.FLAG_SIZE);
        //size is <10
    }
    public static SqlType TIMESTAMP_WITH_LTZ = new SqlType("TIMESTAMP (?) WITH LOCAL TIME ZONE", JdbcTypes.TIMESTAMP_WITH_LTZ);
    //TIMESTAMP [ (fractional_seconds_precision) ] WITH LOCAL TIME ZONE 
    static {
        TIMESTAMP_WITH_LTZ.setSizeRange(0, 9);
        TIMESTAMP_WITH_LTZ.setFlags(SqlType.FLAG_SIZE);
        //size is <10
    }

    public static SqlType UROWID = new SqlType("UROWID", JdbcTypes.OTHER);
    /**
     * The maximum length of this data type is 4000.
     */
    static {
        UROWID.setSizeRange(1, 4000);
        UROWID.setFlags(SqlType.FLAG_SIZE);
    }

    public static SqlType VARCHAR2 = new SqlType("VARCHAR2(?)", JdbcTypes.VARCHAR);
    static {
        VARCHAR2.setSizeRange(1, 4000);
        VARCHAR2.setFlags(SqlType.FLAG_SIZE);
    }

    public static SqlType VARCHAR2_CHAR = new SqlType("VARCHAR2(? CHAR)", JdbcTypes.VARCHAR);
    static {
        VARCHAR2_CHAR.setSizeRange(1, 4000);
        VARCHAR2_CHAR.setFlags(SqlType.FLAG_SIZE);
    }

    /**
     * BLOB is a shared static, so this change is visible through OracleTypes.BLOB from then on.
     * Extending TypeRegistry directly, this class has to call registerTypes itself.
     */
    private OracleTypes() {
        BLOB.setNullable(false);
        registerTypes();
    }

    protected static final TypeRegistry getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new OracleTypes();
        return instance;
    }

    /**
     * The empty-map guard keeps a repeat call from adding duplicates; the order of the calls here
     * is the order getTypes returns.
     */
    public void registerTypes() {
        if (typesByName.size() == 0) {
            addType(VARCHAR2_CHAR);
            addType(VARCHAR2);
            addType(UROWID);
            addType(TIMESTAMP_WITH_LTZ);
            addType(TIMESTAMP_WITH_TZ);
            addType(TIMESTAMP);
            addType(ROWID);
            addType(REAL);
            addType(RAW);
            addType(NVARCHAR2);
            addType(NUMBER);
            addType(NCLOB);
            addType(NCHAR);
            addType(MLSLABEL);
            addType(LONG_RAW);
            addType(LONG);
            addType(INTERVAL_YEAR_MONTH);
            addType(INTERVAL_DAY_SECOND);
            addType(INTEGER);
            addType(FLOAT);
            addType(DOUBLE_PRECISION);
            addType(DATE);
            addType(CLOB);
            addType(CHAR_CHAR_LENGTH);
            addType(CHAR);
            addType(BLOB);
            addType(BFILE);
        }
    }
}

/*
 * Defines one SqlType for each Oracle column type, with length and scale limits and rule flags,
 * and registers all 27 in a lazily built shared registry. Many templates hold '?' slots that
 * checkPrecision fills with the given precision and scale, so one type yields names such as
 * "VARCHAR2(100 CHAR)". Unlike DB2Types, it extends TypeRegistry directly and registers from its
 * own constructor.
 */
package com.valsalia.data.export.mapping3;

public class OracleTypes extends TypeRegistry {

    private static TypeRegistry cached = null;
    private static String VENDOR_NAME = "ORACLE";

    /**
     * Its code, -13, is the value of JdbcTypes.BFILE.
     */
    public static SqlType BFILE = new SqlType("BFILE", -13);
    public static SqlType BLOB;
    public static SqlType CHAR;
    public static SqlType CHAR_SEMANTIC;
    public static SqlType CLOB;
    public static SqlType DATE;
    public static SqlType DOUBLE_PRECISION;
    public static SqlType FLOAT;
    public static SqlType INTEGER;
    public static SqlType INTERVAL_DAY;
    public static SqlType INTERVAL_YEAR;
    public static SqlType LONG;
    public static SqlType LONG_RAW;
    public static SqlType MLSLABEL;
    public static SqlType NCHAR;
    public static SqlType NCLOB;
    public static SqlType NUMBER;
    public static SqlType NVARCHAR2;
    public static SqlType RAW;
    public static SqlType REAL;
    public static SqlType ROWID;
    public static SqlType TIMESTAMP;
    public static SqlType TIMESTAMP_TZ;
    public static SqlType TIMESTAMP_LTZ;
    public static SqlType UROWID;
    public static SqlType VARCHAR2;
    public static SqlType VARCHAR2_CHAR;


    static {
        // BFILE is the only type here marked case sensitive, and it is excluded from searching.
        BFILE.setSearchable(false);
        BFILE.caseSensitive = true;

        BLOB = new SqlType("BLOB", java.sql.Types.BLOB);

        CHAR = new SqlType("CHAR(?)", java.sql.Types.CHAR);
        CHAR.setPrecisionRange(1, 2000);
        CHAR.setRuleFlag(TypeFlag.FLAG_LENGTH);

        // Precision 10 gives "CHAR(10 CHAR)"; the slot keeps the suffix after the number.
        CHAR_SEMANTIC = new SqlType("CHAR(? CHAR)", java.sql.Types.CHAR);
        CHAR_SEMANTIC.setPrecisionRange(1, 2000);
        CHAR_SEMANTIC.setRuleFlag(TypeFlag.FLAG_LENGTH);

        CLOB = new SqlType("CLOB", java.sql.Types.CLOB);

        DATE = new SqlType("DATE", java.sql.Types.DATE);

        // With only the bare flag it supports neither length nor scale, so checkPrecision returns
        // "DOUBLE PRECISION" for any input and this range is never consulted.
        DOUBLE_PRECISION = new SqlType("DOUBLE PRECISION", java.sql.Types.FLOAT);
        DOUBLE_PRECISION.setPrecisionRange(1, 126);
        DOUBLE_PRECISION.setRuleFlag(TypeFlag.FLAG_BARE);

        // Flags 1|2 make a new TypeFlag, so the detailed checks apply: both values UNSET give
        // "FLOAT", precision 50 gives "FLOAT(50)", and 200 raises PrecisionException.
        FLOAT = new SqlType("FLOAT", java.sql.Types.FLOAT);
        FLOAT.setPrecisionRange(1, 126);
        FLOAT.setRuleFlag(TypeFlag.FLAG_BARE | TypeFlag.FLAG_LENGTH);

        INTEGER = new SqlType("INTEGER", java.sql.Types.INTEGER);

        // All four bits set: both values UNSET give "INTERVAL DAY  TO SECOND " once the empty
        // slots are stripped, (2, 6) gives "INTERVAL DAY(2)  TO SECOND (6)", and a precision
        // without a scale is rejected.
        INTERVAL_DAY = new SqlType("INTERVAL DAY(?)  TO SECOND (?)", JdbcTypes.INTERVAL_DAY_TO_SECOND);
        INTERVAL_DAY.setPrecisionRange(0, 9);
        INTERVAL_DAY.setScaleRange(0, 9);
        INTERVAL_DAY.setRuleFlag(TypeFlag.FLAG_BARE | TypeFlag.FLAG_LENGTH | TypeFlag.FLAG_RANGE | TypeFlag.FLAG_SCALE);

        // Both values UNSET give "INTERVAL  YEAR TO MONTH"; precision 4 gives "INTERVAL  YEAR(4)
        // TO MONTH".
        INTERVAL_YEAR = new SqlType("INTERVAL  YEAR(?) TO MONTH", JdbcTypes.INTERVAL_YEAR_TO_MONTH);
        INTERVAL_YEAR.setPrecisionRange(0, 9);
        INTERVAL_YEAR.setRuleFlag(TypeFlag.FLAG_BARE | TypeFlag.FLAG_LENGTH);

        LONG = new SqlType("LONG", java.sql.Types.LONGVARCHAR);

        LONG_RAW = new SqlType("LONG RAW", java.sql.Types.LONGVARBINARY);

        // No rule flag is set, so the flag stays BARE and checkPrecision ignores this range.
        MLSLABEL = new SqlType("MLSLABEL", java.sql.Types.VARBINARY);
        MLSLABEL.setPrecisionRange(2, 5);

        NCHAR = new SqlType("NCHAR", java.sql.Types.CHAR);
        NCHAR.setPrecisionRange(1, 1000);
        NCHAR.setRuleFlag(TypeFlag.FLAG_LENGTH);

        NCLOB = new SqlType("NCLOB", java.sql.Types.CLOB);

        // Scale may run from -84 to 127; with the bare bit, plain "NUMBER" is allowed when both
        // values are UNSET, (10, 2) gives "NUMBER(10,2)", and precision 10 alone fails because the
        // scale bit then requires a scale.
        NUMBER = new SqlType("NUMBER", java.sql.Types.DECIMAL);
        NUMBER.setPrecisionRange(1, 38);
        NUMBER.setScaleRange(-84, 127);
        NUMBER.setRuleFlag(TypeFlag.FLAG_BARE | TypeFlag.FLAG_LENGTH | TypeFlag.FLAG_SCALE);

        NVARCHAR2 = new SqlType("NVARCHAR2", java.sql.Types.VARCHAR);
        NVARCHAR2.setPrecisionRange(1, 2000);
        NVARCHAR2.setRuleFlag(TypeFlag.FLAG_LENGTH);

        RAW = new SqlType("RAW", java.sql.Types.BINARY);
        RAW.setPrecisionRange(1, 2000);
        RAW.setRuleFlag(TypeFlag.FLAG_LENGTH);

        REAL = new SqlType("REAL", java.sql.Types.REAL);
        REAL.setPrecisionRange(1, 63);

        ROWID = new SqlType("ROWID", java.sql.Types.ROWID);

        TIMESTAMP = new SqlType("TIMESTAMP", java.sql.Types.TIMESTAMP);
        TIMESTAMP.setPrecisionRange(0, 9);
        TIMESTAMP.setRuleFlag(TypeFlag.FLAG_BARE | TypeFlag.FLAG_LENGTH);

        // Flag LENGTH alone: a precision of 0 to 9 is required, e.g. 6 gives "TIMESTAMP (6) WITH
        // TIME ZONE", and leaving it UNSET raises PrecisionException.
        TIMESTAMP_TZ = new SqlType("TIMESTAMP (?) WITH TIME ZONE", -101);
        TIMESTAMP_TZ.setPrecisionRange(0, 9);
        TIMESTAMP_TZ.setRuleFlag(TypeFlag.FLAG_LENGTH);

        TIMESTAMP_LTZ = new SqlType("TIMESTAMP (?) WITH LOCAL TIME ZONE", -102);
        TIMESTAMP_LTZ.setPrecisionRange(0, 9);
        TIMESTAMP_LTZ.setRuleFlag(TypeFlag.FLAG_LENGTH);

        UROWID = new SqlType("UROWID", java.sql.Types.OTHER);
        UROWID.setPrecisionRange(1, 4000);
        UROWID.setRuleFlag(TypeFlag.FLAG_LENGTH);

        // Precision 100 gives "VARCHAR2(100)"; values outside 1 to 4000 are rejected.
        VARCHAR2 = new SqlType("VARCHAR2(?)", java.sql.Types.VARCHAR);
        VARCHAR2.setPrecisionRange(1, 4000);
        VARCHAR2.setRuleFlag(TypeFlag.FLAG_LENGTH);

        VARCHAR2_CHAR = new SqlType("VARCHAR2(? CHAR)", java.sql.Types.VARCHAR);
        VARCHAR2_CHAR.setPrecisionRange(1, 4000);
        VARCHAR2_CHAR.setRuleFlag(TypeFlag.FLAG_LENGTH);
    }

    /**
     * Registers straight from the constructor, not through an initialize hook.
     */
    private OracleTypes() {
        registerTypes();
    }

    /**
     * Builds the registry on the first call and reuses the cached instance afterwards.
     */
    protected static final TypeRegistry getInstance() {
        if (cached != null) {
            return cached;
        }
        cached = new OracleTypes();
        return cached;
    }

    public void registerTypes() {
        // The empty-map guard keeps a second call from registering anything.
        if (typeMap.size() == 0) {
            register(VARCHAR2_CHAR);
            register(VARCHAR2);
            register(UROWID);
            register(TIMESTAMP_LTZ);
            register(TIMESTAMP_TZ);
            register(TIMESTAMP);
            register(ROWID);
            register(REAL);
            register(RAW);
            register(NVARCHAR2);
            register(NUMBER);
            register(NCLOB);
            register(NCHAR);
            register(MLSLABEL);
            register(LONG_RAW);
            register(LONG);
            register(INTERVAL_YEAR);
            register(INTERVAL_DAY);
            register(INTEGER);
            register(FLOAT);
            register(DOUBLE_PRECISION);
            register(DATE);
            register(CLOB);
            register(CHAR_SEMANTIC);
            register(CHAR);
            register(BLOB);
            register(BFILE);
        }
    }

}

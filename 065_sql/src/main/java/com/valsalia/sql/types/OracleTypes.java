/*
 * Holds the Oracle column types as a singleton registry. Static fields hold one shared TypeKind
 * per type. Template names such as "VARCHAR2(?)" or "CHAR(? CHAR)" are stored under keys without
 * parentheses, '?' or whitespace, so a declaration like "TIMESTAMP(6) WITH TIME ZONE" finds
 * TIMESTAMP_WITH_TIME_ZONE once getType strips the 6. getInstance builds the instance once, and
 * its constructor registers every constant through registerAll. TypeRegistry.forProduct selects
 * this registry for product names containing "ORACLE".
 */
package com.valsalia.sql.types;

public class OracleTypes extends TypeRegistry {

    private static TypeRegistry instance = null;
    private static String productName = "ORACLE";

    /**
     * Created in its declaration, which comes before the static block, so it already exists when
     * that block calls setUpdatable on it.
     */
    public static TypeKind BFILE = new TypeKind("BFILE", -13);
    public static TypeKind BLOB;
    public static TypeKind CHAR;
    public static TypeKind CHAR_CHAR;
    public static TypeKind CLOB;
    public static TypeKind DATE;
    public static TypeKind DOUBLE_PRECISION;
    public static TypeKind FLOAT;
    public static TypeKind INTEGER;
    public static TypeKind INTERVAL_DAY_TO_SECOND;
    public static TypeKind INTERVAL_YEAR_TO_MONTH;
    public static TypeKind LONG;
    public static TypeKind LONG_RAW;
    public static TypeKind MLSLABEL;
    public static TypeKind NCHAR;
    public static TypeKind NCLOB;
    public static TypeKind NUMBER;
    public static TypeKind NVARCHAR2;
    public static TypeKind RAW;
    public static TypeKind REAL;
    public static TypeKind ROWID;
    public static TypeKind TIMESTAMP;
    public static TypeKind TIMESTAMP_WITH_TIME_ZONE;
    public static TypeKind TIMESTAMP_WITH_LOCAL_TIME_ZONE;
    public static TypeKind UROWID;
    public static TypeKind VARCHAR2;
    public static TypeKind VARCHAR2_CHAR;

    static {
        BFILE.setUpdatable(false);
        BLOB = new TypeKind("BLOB", 2004);
        // Registered under the key "CHAR", while CHAR_CHAR below becomes "CHARCHAR", so the two
        // never collide.
        CHAR = new TypeKind("CHAR(?)", 1);
        CHAR.setPrecisionRange(1, 2000);
        CHAR.setOptions(2);
        CHAR_CHAR = new TypeKind("CHAR(? CHAR)", 1);
        CHAR_CHAR.setPrecisionRange(1, 2000);
        CHAR_CHAR.setOptions(2);
        CLOB = new TypeKind("CLOB", 2005);
        CLOB.setComparable(false);
        DATE = new TypeKind("DATE", 91);
        DOUBLE_PRECISION = new TypeKind("DOUBLE PRECISION", 6);
        DOUBLE_PRECISION.setPrecisionRange(1, 126);
        DOUBLE_PRECISION.setOptions(1);
        FLOAT = new TypeKind("FLOAT", 6);
        FLOAT.setPrecisionRange(1, 126);
        FLOAT.setOptions(3);
        INTEGER = new TypeKind("INTEGER", 4);
        // Key "INTERVALDAYTOSECOND"; options 15 sets bits 1, 2, 4 and 8.
        INTERVAL_DAY_TO_SECOND = new TypeKind("INTERVAL DAY(?)  TO SECOND (?)", -104);
        INTERVAL_DAY_TO_SECOND.setPrecisionRange(0, 9);
        INTERVAL_DAY_TO_SECOND.setScaleRange(0, 9);
        INTERVAL_DAY_TO_SECOND.setOptions(15);
        INTERVAL_YEAR_TO_MONTH = new TypeKind("INTERVAL  YEAR(?) TO MONTH", -103);
        INTERVAL_YEAR_TO_MONTH.setPrecisionRange(0, 9);
        INTERVAL_YEAR_TO_MONTH.setOptions(3);
        LONG = new TypeKind("LONG", -1);
        LONG_RAW = new TypeKind("LONG RAW", -4);
        LONG_RAW.setComparable(false);
        MLSLABEL = new TypeKind("MLSLABEL", -3);
        MLSLABEL.setPrecisionRange(2, 5);
        NCHAR = new TypeKind("NCHAR", 1);
        NCHAR.setPrecisionRange(1, 1000);
        NCHAR.setOptions(2);
        NCLOB = new TypeKind("NCLOB", 2005);
        NUMBER = new TypeKind("NUMBER", 3);
        NUMBER.setPrecisionRange(1, 38);
        // A scale range from -84 to 127, the only negative lower scale bound in this registry.
        NUMBER.setScaleRange(-84, 127);
        NUMBER.setOptions(11);
        NVARCHAR2 = new TypeKind("NVARCHAR2", 12);
        NVARCHAR2.setPrecisionRange(1, 2000);
        NVARCHAR2.setOptions(2);
        RAW = new TypeKind("RAW", -2);
        RAW.setPrecisionRange(1, 2000);
        RAW.setOptions(2);
        REAL = new TypeKind("REAL", 7);
        REAL.setPrecisionRange(1, 63);
        ROWID = new TypeKind("ROWID", -8);
        TIMESTAMP = new TypeKind("TIMESTAMP", 93);
        TIMESTAMP.setPrecisionRange(0, 9);
        TIMESTAMP.setOptions(3);
        TIMESTAMP_WITH_TIME_ZONE = new TypeKind("TIMESTAMP (?) WITH TIME ZONE", -101);
        TIMESTAMP_WITH_TIME_ZONE.setPrecisionRange(0, 9);
        TIMESTAMP_WITH_TIME_ZONE.setOptions(2);
        TIMESTAMP_WITH_LOCAL_TIME_ZONE = new TypeKind("TIMESTAMP (?) WITH LOCAL TIME ZONE", -102);
        TIMESTAMP_WITH_LOCAL_TIME_ZONE.setPrecisionRange(0, 9);
        TIMESTAMP_WITH_LOCAL_TIME_ZONE.setOptions(2);
        UROWID = new TypeKind("UROWID", 1111);
        UROWID.setPrecisionRange(1, 4000);
        UROWID.setOptions(2);
        VARCHAR2 = new TypeKind("VARCHAR2(?)", 12);
        VARCHAR2.setPrecisionRange(1, 4000);
        VARCHAR2.setOptions(2);
        VARCHAR2_CHAR = new TypeKind("VARCHAR2(? CHAR)", 12);
        VARCHAR2_CHAR.setPrecisionRange(1, 4000);
        VARCHAR2_CHAR.setOptions(2);
    }

    /**
     * BLOB is marked non-comparable here, while CLOB and LONG_RAW are marked in the static block;
     * either way it happens before any lookup, since getInstance is the only way in.
     */
    private OracleTypes() {
        BLOB.setComparable(false);
        registerAll();
    }

    protected static final TypeRegistry getInstance() {
        if (instance != null)
            return instance;
        instance = new OracleTypes();
        return instance;
    }

    /**
     * Does nothing if types are already registered. The type list keeps this reverse-alphabetical
     * order, and all 27 stripped keys are distinct, so no entry overwrites another in the name
     * map.
     */
    public void registerAll() {
        if (typesByName.size() != 0) return;
        register(VARCHAR2_CHAR);
        register(VARCHAR2);
        register(UROWID);
        register(TIMESTAMP_WITH_LOCAL_TIME_ZONE);
        register(TIMESTAMP_WITH_TIME_ZONE);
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
        register(INTERVAL_YEAR_TO_MONTH);
        register(INTERVAL_DAY_TO_SECOND);
        register(INTEGER);
        register(FLOAT);
        register(DOUBLE_PRECISION);
        register(DATE);
        register(CLOB);
        register(CHAR_CHAR);
        register(CHAR);
        register(BLOB);
        register(BFILE);

    }
}

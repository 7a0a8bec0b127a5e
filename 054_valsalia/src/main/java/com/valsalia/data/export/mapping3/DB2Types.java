/*
 * Builds one SqlType for each DB2 column type in a static block, setting its length or scale
 * limits and rule flags, and registers all 23 of them in a lazily created shared registry.
 * TypeMapper hands this registry out for the Excel dialect. Registration runs through the
 * AbstractTypes constructor, which calls initialize and so registerTypes.
 */
package com.valsalia.data.export.mapping3;

public class DB2Types extends AbstractTypes {

    /**
     * Holds the registry once getInstance has built it; null until then.
     */
    private static TypeRegistry cached = null;

    /**
     * Created by its field initializer, which runs before the static block that sets its limits.
     */
    public static SqlType CHAR = new SqlType("CHAR", java.sql.Types.CHAR);

    public static SqlType VARCHAR;
    public static SqlType BINARY;
    public static SqlType VARBINARY;

    public static SqlType DECIMAL;
    public static SqlType NUMERIC;
    public static SqlType INTEGER;
    public static SqlType FLOAT;
    public static SqlType DOUBLE;
    public static SqlType REAL;

    public static SqlType BIT;
    public static SqlType BOOLEAN;
    public static SqlType DATE;
    public static SqlType TIME;
    public static SqlType TIMESTAMP;

    public static SqlType LONGVARCHAR;
    public static SqlType LONGVARBINARY;

    public static SqlType JAVA_OBJECT;
    public static SqlType CLOB;
    public static SqlType BLOB;

    public static SqlType OTHER_CURRENCY;
    public static SqlType OTHER_OLE;
    public static SqlType OTHER_GRAPHICS;

    static {
        // FLAG_LENGTH alone maps to the shared TypeFlag.LENGTH, so checkPrecision accepts a
        // precision of 1 to 255, e.g. 20 gives "CHAR(20)", and rejects a missing one.
        CHAR.setPrecisionRange(1, 255);
        CHAR.setRuleFlag(TypeFlag.FLAG_LENGTH);

        VARCHAR = new SqlType("VARCHAR", java.sql.Types.VARCHAR);
        VARCHAR.setPrecisionRange(1, 255);
        VARCHAR.setRuleFlag(TypeFlag.FLAG_LENGTH);

        BINARY = new SqlType("BINARY", java.sql.Types.BINARY);
        BINARY.setPrecisionRange(1, Integer.MAX_VALUE);
        BINARY.setRuleFlag(TypeFlag.FLAG_LENGTH);

        VARBINARY = new SqlType("VARBINARY", java.sql.Types.VARBINARY);
        VARBINARY.setPrecisionRange(1, Integer.MAX_VALUE);
        VARBINARY.setRuleFlag(TypeFlag.FLAG_LENGTH);

        // Length plus scale: both must be given and in range, e.g. (10, 2) gives "NUMERIC(10,2)";
        // the combined flag is a new TypeFlag, so the detailed checks in PrecisionRules apply.
        NUMERIC = new SqlType("NUMERIC", java.sql.Types.NUMERIC);
        NUMERIC.setPrecisionRange(1, 38);
        NUMERIC.setScaleRange(0, 15);
        NUMERIC.setRuleFlag(TypeFlag.FLAG_LENGTH | TypeFlag.FLAG_SCALE);

        DECIMAL = new SqlType("DECIMAL", java.sql.Types.DECIMAL);
        DECIMAL.setPrecisionRange(1, 38);
        DECIMAL.setScaleRange(0, 15);
        DECIMAL.setRuleFlag(TypeFlag.FLAG_LENGTH | TypeFlag.FLAG_SCALE);

        INTEGER = new SqlType("INTEGER", java.sql.Types.INTEGER);

        // Bare, length and scale bits: both values UNSET give plain "FLOAT", while a given
        // precision also needs a scale, and the scale range is left at 0 to 0, so (10, 0) gives
        // "FLOAT(10,0)".
        FLOAT = new SqlType("FLOAT", java.sql.Types.DOUBLE);
        FLOAT.setPrecisionRange(1, 126);
        FLOAT.setRuleFlag(TypeFlag.FLAG_BARE | TypeFlag.FLAG_LENGTH | TypeFlag.FLAG_SCALE);

        REAL = new SqlType("REAL", java.sql.Types.FLOAT);

        DOUBLE = new SqlType("DOUBLE", java.sql.Types.DOUBLE);

        BIT = new SqlType("BIT", java.sql.Types.BIT);

        BOOLEAN = new SqlType("BOOLEAN", java.sql.Types.BOOLEAN);

        DATE = new SqlType("DATE", java.sql.Types.DATE);

        TIME = new SqlType("TIME", java.sql.Types.TIME);

        TIMESTAMP = new SqlType("TIMESTAMP", java.sql.Types.TIMESTAMP);

        // Bare and length bits: plain "LONGVARCHAR" when both values are UNSET, or a length such
        // as "LONGVARCHAR(1000)".
        LONGVARCHAR = new SqlType("LONGVARCHAR", java.sql.Types.LONGVARCHAR);
        LONGVARCHAR.setPrecisionRange(1, Integer.MAX_VALUE);
        LONGVARCHAR.setRuleFlag(TypeFlag.FLAG_BARE | TypeFlag.FLAG_LENGTH);

        LONGVARBINARY = new SqlType("LONGVARBINARY", java.sql.Types.LONGVARBINARY);
        LONGVARBINARY.setPrecisionRange(1, Integer.MAX_VALUE);
        LONGVARBINARY.setRuleFlag(TypeFlag.FLAG_BARE | TypeFlag.FLAG_LENGTH);

        JAVA_OBJECT = new SqlType("JAVA OBJECT", java.sql.Types.JAVA_OBJECT);
        JAVA_OBJECT.setPrecisionRange(1, Integer.MAX_VALUE);
        JAVA_OBJECT.setRuleFlag(TypeFlag.FLAG_BARE | TypeFlag.FLAG_LENGTH);

        CLOB = new SqlType("CLOB", java.sql.Types.CLOB);

        BLOB = new SqlType("BLOB", java.sql.Types.BLOB);

        // No rule flag, so it keeps TypeFlag.BARE and checkPrecision returns the name without
        // checking any values.
        OTHER_CURRENCY = new SqlType("OTHER (Currency)", java.sql.Types.OTHER);

        OTHER_OLE = new SqlType("OTHER (OLE)", java.sql.Types.OTHER);
        OTHER_OLE.setPrecisionRange(1, Integer.MAX_VALUE);
        OTHER_OLE.setRuleFlag(TypeFlag.FLAG_LENGTH);

        // The '?' in the name makes getTypeName return "OTHER (Grahpics,)", and checkPrecision
        // with precision 10 fills it as "OTHER (Grahpics,10)".
        OTHER_GRAPHICS = new SqlType("OTHER (Grahpics,?)", java.sql.Types.OTHER);
        OTHER_GRAPHICS.setPrecisionRange(1, Integer.MAX_VALUE);
        OTHER_GRAPHICS.setRuleFlag(TypeFlag.FLAG_LENGTH);

    }

    // the types are registered by the AbstractTypes constructor
    protected DB2Types() {
    }

    /**
     * Runs from the AbstractTypes constructor before this class's constructor body; it reads only
     * static fields, which class initialization has already set.
     */
    public void initialize() {
        registerTypes();
    }

    /**
     * Builds the registry on the first call and returns the same instance afterwards.
     */
    protected static final TypeRegistry getInstance() {
        if (cached != null) {
            return cached;
        }
        cached = new DB2Types();
        return cached;
    }

    public void registerTypes() {
        // The empty-map guard makes repeat calls add nothing.
        if (typeMap.size() == 0) {
            register(CHAR);
            register(VARCHAR);
            register(BINARY);
            register(VARBINARY);
            register(NUMERIC);
            register(DECIMAL);
            register(INTEGER);
            register(FLOAT);
            register(REAL);
            register(DOUBLE);
            register(BIT);
            register(BOOLEAN);
            register(DATE);
            register(TIME);
            register(TIMESTAMP);
            register(LONGVARCHAR);
            register(LONGVARBINARY);
            register(JAVA_OBJECT);
            register(CLOB);
            register(BLOB);
            register(OTHER_CURRENCY);
            register(OTHER_OLE);
            register(OTHER_GRAPHICS);
        }
    }
}

/*
 * Provides a single shared registry of standard JDBC types. The static block builds each DataType
 * once, pairs it with a java.sql.Types code, and sets its size range, scale range and nullability
 * code. registerAll copies these into the inherited map and list. getInstance creates the object
 * lazily but does not register anything, so init or registerAll must run before getType finds
 * these names.
 */
package com.valsalia.data.export.jdbc.types;

import java.sql.Types;

public class JdbcTypes extends DefaultTypeBase {
    private static AbstractTypeRegistry instance = null;

    private JdbcTypes() {
        super();
    }

    public void init() {
        registerAll();
    }

    /**
     * Returns the cached instance, or creates one on first call. A new instance has empty
     * collections until init is called.
     */
    protected final static AbstractTypeRegistry getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new JdbcTypes();
        return instance;
    }

    public void registerAll() {
        // Registration happens only while the name map is empty. This keeps repeated init calls
        // from adding duplicates to the ordered list.
        if (typesByName.size() == 0) {
            register(CHAR);
            register(VARCHAR);
            register(LONGVARCHAR);
            register(NUMERIC);
            register(DECIMAL);
            register(BIT);
            register(INTEGER);
            register(FLOAT);
            register(DOUBLE);
            register(BINARY);
            register(VARBINARY);
            register(LONGVARBINARY);
            register(DATE);
            register(TIMESTAMP);
            register(BOOLEAN);
            register(BLOB);
            register(CLOB);
            // Stored under "OTHERCurrency". A lookup of "CURRENCY" is answered by getType from
            // DefaultTypes and never reaches this entry.
            register(OTHER_CURRENCY);
            register(OTHER_GRAPHICS);
            register(JAVA_OBJECT);
        }
    }

    /**
     * These public static fields are assigned in the static block below, and that block runs when
     * the class is initialized, before any instance exists.
     */
    public static DataType CHAR, VARCHAR, LONGVARCHAR, NUMERIC, DECIMAL,
            BIT, INTEGER, FLOAT, DOUBLE, BINARY, VARBINARY,
            LONGVARBINARY, DATE, TIMESTAMP, BOOLEAN, BLOB, CLOB, OTHER_CURRENCY,
            OTHER_GRAPHICS, JAVA_OBJECT;

    static {
        CHAR = new DataType("CHAR", Types.CHAR);
        // CHAR accepts sizes 1 to 254. The nullability code is passed to TypeFlags.fromFlags
        // through setNullability.
        CHAR.setSizeRange(1, 254);
        CHAR.setNullability(2);

        VARCHAR = new DataType("VARCHAR", Types.VARCHAR);
        VARCHAR.setSizeRange(1, 254);
        VARCHAR.setNullability(2);

        LONGVARCHAR = new DataType("LONGVARCHAR", Types.LONGVARCHAR);
        LONGVARCHAR.setSizeRange(1, 65534);
        LONGVARCHAR.setNullability(2);

        NUMERIC = new DataType("NUMERIC", Types.NUMERIC);
        // NUMERIC and DECIMAL take precision 1 to 38 and scale 0 to 15.
        NUMERIC.setSizeRange(1, 38);
        NUMERIC.setScaleRange(0, 15);
        NUMERIC.setNullability(11);

        DECIMAL = new DataType("DECIMAL", Types.DECIMAL);
        DECIMAL.setSizeRange(1, 38);
        DECIMAL.setScaleRange(0, 15);
        DECIMAL.setNullability(11);

        // BIT, INTEGER, DOUBLE and the types below that set no range keep whatever TypeSpec starts
        // with.
        BIT = new DataType("BIT", Types.BIT);
        INTEGER = new DataType("INTEGER", Types.INTEGER);

        FLOAT = new DataType("FLOAT", Types.FLOAT);
        FLOAT.setNullability(3);

        DOUBLE = new DataType("DOUBLE", Types.DOUBLE);

        BINARY = new DataType("BINARY", Types.BINARY);
        // BINARY and LONGVARBINARY allow sizes up to Integer.MAX_VALUE, while VARBINARY stops at
        // 255.
        BINARY.setSizeRange(1, Integer.MAX_VALUE);
        BINARY.setNullability(2);

        VARBINARY = new DataType("VARBINARY", Types.VARBINARY);
        VARBINARY.setSizeRange(1, 255);
        VARBINARY.setNullability(2);

        LONGVARBINARY = new DataType("LONGVARBINARY", Types.LONGVARBINARY);
        LONGVARBINARY.setSizeRange(1, Integer.MAX_VALUE);
        LONGVARBINARY.setNullability(2);

        // DATE carries the Types.TIMESTAMP code, so DATE and TIMESTAMP share a JDBC code and
        // differ only by name.
        DATE = new DataType("DATE", Types.TIMESTAMP);
        TIMESTAMP = new DataType("TIMESTAMP", Types.TIMESTAMP);
        BOOLEAN = new DataType("BOOLEAN", Types.BOOLEAN);

        BLOB = new DataType("BLOB", Types.BLOB);
        CLOB = new DataType("CLOB", Types.CLOB);

        OTHER_CURRENCY = new DataType("OTHER (Currency)", Types.OTHER);
        OTHER_GRAPHICS = new DataType("OTHER (GRAPHICS)", Types.OTHER);
        JAVA_OBJECT = new DataType("JAVA_OBJECT", Types.JAVA_OBJECT);

    }

}

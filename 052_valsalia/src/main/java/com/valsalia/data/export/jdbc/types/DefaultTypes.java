/*
 * Generic registry of JDBC-style column types, returned by TypeFactory for DbType.TEXT. The names
 * carry no placeholder except OTHER_GRAPHICS, and the codes equal the SqlTypeCodes constants.
 * Construction goes from getInstance to the private constructor, then to DefaultTypeBase's
 * constructor, then to init and registerTypes. All types are therefore registered before this
 * constructor's body finishes. The static block assigns each field that register reads during
 * class initialization, and that happens before getInstance can run.
 */
package com.valsalia.data.export.jdbc.types;

public class DefaultTypes extends DefaultTypeBase {
    public static DataType CHAR;
    public static DataType VARCHAR;
    public static DataType BINARY;
    public static DataType VARBINARY;
    public static DataType NUMERIC;
    public static DataType DECIMAL;
    public static DataType INTEGER;
    public static DataType FLOAT;
    public static DataType REAL;
    public static DataType DOUBLE;
    public static DataType BIT;
    public static DataType BOOLEAN;
    public static DataType DATE;
    public static DataType TIME;
    public static DataType TIMESTAMP;
    public static DataType LONGVARCHAR;
    public static DataType LONGVARBINARY;
    public static DataType JAVA_OBJECT;
    public static DataType CLOB;
    public static DataType BLOB;
    public static DataType OTHER_CURRENCY;
    public static DataType OTHER_OLE;
    public static DataType OTHER_GRAPHICS;
    private static AbstractTypeRegistry instance = null;

    /**
     * Registration happens inside this super() call, through the base constructor's call to init.
     */
    private DefaultTypes() {
        super();
    }

    /**
     * Called from the base constructor. Declared public here, it widens the protected hook.
     */
    public void init() {
        registerTypes();
    }

    /**
     * Creates the single instance on the first call and returns it on every later call.
     */
    protected final static AbstractTypeRegistry getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new DefaultTypes();
        return instance;
    }

    public void registerTypes() {
        // The guard keeps a second call from registering the 23 types again.
        if (this.typesByName.size() == 0) {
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

    static {
        // NUMERIC and DECIMAL take sizes 1 to 38 with scales 0 to 15, and CHAR and VARCHAR take
        // sizes 1 to 255. The binary, long, object, OLE and graphics types reach
        // Integer.MAX_VALUE. Types without a setSizeRange call, such as INTEGER or CLOB, get no
        // range here.
        CHAR = new DataType("CHAR", 1);
        CHAR.setSizeRange(1, 255);
        CHAR.setNullability(2);
        VARCHAR = new DataType("VARCHAR", 12);
        VARCHAR.setSizeRange(1, 255);
        VARCHAR.setNullability(2);
        BINARY = new DataType("BINARY", -2);
        BINARY.setSizeRange(1, Integer.MAX_VALUE);
        BINARY.setNullability(2);
        VARBINARY = new DataType("VARBINARY", -3);
        VARBINARY.setSizeRange(1, Integer.MAX_VALUE);
        VARBINARY.setNullability(2);
        NUMERIC = new DataType("NUMERIC", 2);
        NUMERIC.setSizeRange(1, 38);
        NUMERIC.setScaleRange(0, 15);
        NUMERIC.setNullability(10);
        DECIMAL = new DataType("DECIMAL", 3);
        DECIMAL.setSizeRange(1, 38);
        DECIMAL.setScaleRange(0, 15);
        DECIMAL.setNullability(10);
        INTEGER = new DataType("INTEGER", 4);
        FLOAT = new DataType("FLOAT", 6);
        FLOAT.setSizeRange(1, 126);
        FLOAT.setNullability(11);
        REAL = new DataType("REAL", 7);
        DOUBLE = new DataType("DOUBLE", 8);
        BIT = new DataType("BIT", -7);
        BOOLEAN = new DataType("BOOLEAN", 16);
        DATE = new DataType("DATE", 91);
        TIME = new DataType("TIME", 92);
        TIMESTAMP = new DataType("TIMESTAMP", 93);
        LONGVARCHAR = new DataType("LONGVARCHAR", -1);
        LONGVARCHAR.setSizeRange(1, Integer.MAX_VALUE);
        LONGVARCHAR.setNullability(3);
        LONGVARBINARY = new DataType("LONGVARBINARY", -4);
        LONGVARBINARY.setSizeRange(1, Integer.MAX_VALUE);
        LONGVARBINARY.setNullability(3);
        JAVA_OBJECT = new DataType("JAVA OBJECT", 2000);
        JAVA_OBJECT.setSizeRange(1, Integer.MAX_VALUE);
        JAVA_OBJECT.setNullability(3);
        CLOB = new DataType("CLOB", 2005);
        BLOB = new DataType("BLOB", 2004);
        // The three OTHER entries share code 1111, SqlTypeCodes.OTHER, so only their names tell
        // them apart.
        OTHER_CURRENCY = new DataType("OTHER (Currency)", 1111);
        OTHER_OLE = new DataType("OTHER (OLE)", 1111);
        OTHER_OLE.setSizeRange(1, Integer.MAX_VALUE);
        OTHER_OLE.setNullability(2);
        OTHER_GRAPHICS = new DataType("OTHER (Grahpics,?)", 1111);
        OTHER_GRAPHICS.setSizeRange(1, Integer.MAX_VALUE);
        OTHER_GRAPHICS.setNullability(2);
    }
}

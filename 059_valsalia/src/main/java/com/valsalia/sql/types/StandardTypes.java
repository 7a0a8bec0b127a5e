/*
 * Defines generic column types plus a set of function identifiers, all as static SqlType constants
 * configured by the static block after each. The function identifiers use the one-argument
 * constructor, so their JDBC code stays UNSET, and registerTypes leaves them out; only the column
 * types go into the lazily built singleton. Its OTHER_OLE and OTHER_CURRENCY constants are also
 * what TypeRegistry.findType returns for the names OLE and CURRENCY in any registry.
 */
package com.valsalia.sql.types;

public class StandardTypes extends AbstractTypeRegistry{
    /**
     * Cached singleton; null until getInstance first builds it.
     */
    private static TypeRegistry instance = null;
    /**
     * Function identifiers, the keys of the signature tables.
     */
    public static final SqlType ABS = new SqlType("ABS");
    public static final SqlType ADD_MONTHS = new SqlType("ADD_MONTHS");
    public static final SqlType EXTRACT = new SqlType("EXTRACT");
    public static final SqlType INITCAP = new SqlType("INITCAP");
    public static final SqlType LAST_DAY = new SqlType("LAST_DAY");
    public static final SqlType LENGTH = new SqlType("LENGTH");
    public static final SqlType LOB_LENGTH = new SqlType("LOB_LENGTH");
    public static final SqlType LOWER = new SqlType("LOWER");
    public static final SqlType LTRIM = new SqlType("LTRIM");
    public static final SqlType NLS_LOWER = new SqlType("NLS_LOWER");
    public static final SqlType NLS_UPPER = new SqlType("NLS_UPPER");
    public static final SqlType POWER = new SqlType("POWER");
    public static final SqlType RAWTOHEX = new SqlType("RAWTOHEX");
    public static final SqlType RAW_LENGTH = new SqlType("RAW_LENGTH");
    public static final SqlType ROUND = new SqlType("ROUND");
    public static final SqlType ROWIDTOCHAR = new SqlType("ROWIDTOCHAR");
    public static final SqlType ROWID_OBJECT = new SqlType("ROWID_OBJECT");
    public static final SqlType ROWID_TO_RAW = new SqlType("ROWID_TO_RAW");
    public static final SqlType RTRIM = new SqlType("RTRIM");
    public static final SqlType SIGN = new SqlType("SIGN");
    public static final SqlType SOUNDEX = new SqlType("SOUNDEX");
    public static final SqlType TRIM = new SqlType("TRIM");
    public static final SqlType TRUNC = new SqlType("TRUNC");
    public static final SqlType UPPER = new SqlType("UPPER");
    /**
     * character string - fixed width
     */
    public static SqlType CHAR = new SqlType("CHAR", JdbcTypes.CHAR);
    static {
        // The range only matters to format: format(300, UNSET) throws with a message ending in
        // Size(1~255), and format(20, UNSET) gives CHAR(20).
        CHAR.setSizeRange(1, 255);
        CHAR.setFlags(SqlType.FLAG_SIZE);
    }

    /**
     * character string - variable length
     */
    public static SqlType VARCHAR = new SqlType("VARCHAR", JdbcTypes.VARCHAR);
    static {
        VARCHAR.setSizeRange(1, 255);
        VARCHAR.setFlags(SqlType.FLAG_SIZE);
    }

    public static SqlType BINARY = new SqlType("BINARY", JdbcTypes.BINARY);
    static{
        BINARY.setSizeRange(1, Integer.MAX_VALUE);
        BINARY.setFlags(SqlType.FLAG_SIZE);
    }

    public static SqlType VARBINARY = new SqlType("VARBINARY", JdbcTypes.VARBINARY);
    static{
        VARBINARY.setSizeRange(1, Integer.MAX_VALUE);
        VARBINARY.setFlags(SqlType.FLAG_SIZE);
    }

    public static SqlType NUMERIC = new SqlType("NUMERIC", JdbcTypes.NUMERIC);
    static {
        NUMERIC.setSizeRange(1, 38);
        NUMERIC.setScaleRange(0, 15);
        // Without FLAG_NO_ARGS a bare NUMERIC is rejected: format(UNSET, UNSET) throws here, while
        // the AccessTypes NUMERIC allows it; format(10, 2) gives NUMERIC(10,2).
        NUMERIC.setFlags(SqlType.FLAG_SIZE_AND_SCALE | SqlType.FLAG_SIZE);
    }

    public static SqlType DECIMAL = new SqlType("DECIMAL", JdbcTypes.DECIMAL);
    static {
        DECIMAL.setSizeRange(1, 38);
        DECIMAL.setScaleRange(0, 15);
        DECIMAL.setFlags(SqlType.FLAG_SIZE_AND_SCALE | SqlType.FLAG_SIZE);
    }

    public static SqlType INTEGER = new SqlType("INTEGER", JdbcTypes.INTEGER);

    public static SqlType SMALLINT = new SqlType("SMALLINT", JdbcTypes.SMALLINT);

    public static SqlType FLOAT = new SqlType("FLOAT", JdbcTypes.DOUBLE);
    static {
        FLOAT.setSizeRange(1, 126);
        // FLAG_NO_ARGS lets format(UNSET, UNSET) return FLOAT.
        FLOAT.setFlags(SqlType.FLAG_NO_ARGS | SqlType.FLAG_SIZE | SqlType.FLAG_SIZE_AND_SCALE);
    }

    public static SqlType REAL = new SqlType("REAL", JdbcTypes.FLOAT);

    public static SqlType DOUBLE = new SqlType("DOUBLE", JdbcTypes.DOUBLE);

    /**
     * BIT and BOOLEAN share a JDBC code but register under separate keys, so findType tells them
     * apart by name.
     */
    public static SqlType BIT = new SqlType("BIT", JdbcTypes.BOOLEAN);
    /**
     * HxTT BIT = BOOL
     */
    public static SqlType BOOLEAN = new SqlType("BOOLEAN", JdbcTypes.BOOLEAN);

    public static SqlType DATE = new SqlType("DATE", JdbcTypes.DATE);
    public static SqlType TIME = new SqlType("TIME", JdbcTypes.TIME);
    public static SqlType TIMESTAMP = new SqlType("TIMESTAMP", JdbcTypes.TIMESTAMP);

    public static SqlType LONGVARCHAR = new SqlType("LONGVARCHAR", JdbcTypes.LONGVARCHAR);
    static{
        LONGVARCHAR.setSizeRange(1, Integer.MAX_VALUE);
        // Both forms are allowed: format(UNSET, UNSET) gives LONGVARCHAR and format(1000, UNSET)
        // gives LONGVARCHAR(1000).
        LONGVARCHAR.setFlags(SqlType.FLAG_SIZE | SqlType.FLAG_NO_ARGS);
    }

    public static SqlType LONGVARBINARY = new SqlType("LONGVARBINARY", JdbcTypes.LONGVARBINARY);
    static{
        LONGVARBINARY.setSizeRange(1, Integer.MAX_VALUE);
        LONGVARBINARY.setFlags(SqlType.FLAG_SIZE | SqlType.FLAG_NO_ARGS);
    }

    /**
     * The space in the name makes the lookup key JAVAOBJECT, so findType matches JAVA OBJECT but
     * not JAVA_OBJECT.
     */
    public static SqlType JAVA_OBJECT = new SqlType("JAVA OBJECT", JdbcTypes.JAVA_OBJECT);
    static{
        JAVA_OBJECT.setSizeRange(1, Integer.MAX_VALUE);
        JAVA_OBJECT.setFlags(SqlType.FLAG_SIZE | SqlType.FLAG_NO_ARGS);
    }
    public static SqlType CLOB = new SqlType("CLOB", JdbcTypes.CLOB);

    public static SqlType BLOB = new SqlType("BLOB", JdbcTypes.BLOB);

    /**
     * findType in any registry returns this constant for the name CURRENCY, while its own key here
     * is OTHERCurrency.
     */
    public static SqlType OTHER_CURRENCY = new SqlType("OTHER (Currency)", JdbcTypes.OTHER);
    /**
     * Returned by findType in any registry for the name OLE; format(5, UNSET) gives OTHER
     * (OLE)(5).
     */
    public static SqlType OTHER_OLE = new SqlType("OTHER (OLE)", JdbcTypes.OTHER);
    static{
        OTHER_OLE.setSizeRange(1, Integer.MAX_VALUE);
        OTHER_OLE.setFlags(SqlType.FLAG_SIZE);
    }
    /**
     * The ? makes format(5, UNSET) give OTHER (Grahpics,5).
     */
    public static SqlType OTHER_GRAPHICS = new SqlType("OTHER (Grahpics,?)", JdbcTypes.OTHER);
    static{
        OTHER_GRAPHICS.setSizeRange(1, Integer.MAX_VALUE);
        OTHER_GRAPHICS.setFlags(SqlType.FLAG_SIZE);
    }

    /**
     * Private; registration happens in the AbstractTypeRegistry constructor, which calls
     * registerTypes.
     */
    private StandardTypes() {
    }

    /**
     * The first call builds and keeps the instance; later calls return the same one.
     */
    protected static final TypeRegistry getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new StandardTypes();
        return instance;
    }

    /**
     * The empty-map guard keeps a repeat call from appending the same types twice.
     */
    public void registerTypes() {
        if (typesByName.size() == 0) {
            addType(CHAR);
            addType(VARCHAR);
            addType(BINARY);
            addType(VARBINARY);
            addType(NUMERIC);
            addType(DECIMAL);
            addType(INTEGER);
            addType(SMALLINT);
            addType(FLOAT);
            addType(REAL);
            addType(DOUBLE);
            addType(BIT);
            addType(BOOLEAN);
            addType(DATE);
            addType(TIME);
            addType(TIMESTAMP);

            addType(LONGVARCHAR);
            addType(LONGVARBINARY);
            addType(JAVA_OBJECT);
            addType(CLOB);
            addType(BLOB);
            addType(OTHER_CURRENCY);
            addType(OTHER_OLE);
            addType(OTHER_GRAPHICS);
        }
    }
}

package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.sql.Types;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.DbValue;

/**
 * Column type built from a SQL type name. typeMap gives each name a kind and a java.sql.Types
 * value, and several names share one value.
 */
public class DataType extends ColumnInfo {

    /**
     * Type text given for a type outside the registered ones, or as the
     * parameter of a type.
     */
    private transient String rawTypeName;

    public String getRawTypeName() {
        return rawTypeName;
    }

    /** Value a declared variable of this type starts with; null when the declaration gives none. */
    private transient Object defaultValue;

    public Object getDefaultValue() {
        return defaultValue;
    }

    private static final long SERIAL_VERSION = 4;

    /**
     * Kind of the integer, boolean, real and large object types
     */
    public static final int KIND_SCALAR = 1;
    /**
     * Kind of the variable character or binary string types.
     */
    public static final int KIND_VARIABLE = 2;
    /**
     * Kind of the long character, long binary, object and float types
     */
    public static final int KIND_LONG = 3;
    /**
     * Kind of the decimal types.
     */
    public static final int KIND_DECIMAL = 4;
    /**
     * Kind of the number type
     */
    public static final int KIND_NUMBER = 5;
    /**
     * Kind of the date/time types
     */
    public static final int KIND_DATETIME = 6;
    /**
     * Kind of the fixed char types
     */
    public static final int KIND_FIXED_CHAR = 7;
    /**
     * Kind of the other type
     */
    public static final int KIND_OTHER = 8;

    /**
     * Maps a type name to its kind and java.sql.Types value
     */
    private static com.dorlafen.global.ObjectHashMap typeMap;


    /**
     * Returns the instance itself when it is already a DataType; otherwise returns a copy with no
     * raw type name.
     */
    protected static DataType wrap(ColumnInfo data) {
        DataType dataType;
        if (data instanceof DataType) {
            dataType = (DataType) data;
        }
        else {
            dataType = new DataType();
            dataType.copyFrom((DbValue) data);
        }
        return dataType;
    }

    static {
        // Several names share one type: INT with INTEGER, LONGCHAR with LONGVARCHAR, CHAR and
        // CHARACTER with VARCHAR, NUMBER with DECIMAL.
        typeMap = new com.dorlafen.global.ObjectHashMap(64, true);
        DataType.registerType("INTEGER", KIND_SCALAR, Types.INTEGER);
        DataType.registerType("INT", KIND_SCALAR, Types.INTEGER);
        DataType.registerType("TINYINT", KIND_SCALAR, Types.TINYINT);
        DataType.registerType("SMALLINT", KIND_SCALAR, Types.SMALLINT);
        DataType.registerType("BIGINT", KIND_SCALAR, Types.BIGINT);
        DataType.registerType("REAL", KIND_SCALAR, Types.REAL);
        DataType.registerType("DOUBLE", KIND_SCALAR, Types.DOUBLE);
        DataType.registerType("BIT", KIND_SCALAR, Types.BIT);
        DataType.registerType("BOOLEAN", KIND_SCALAR, Types.BOOLEAN);
        DataType.registerType("CLOB", KIND_SCALAR, Types.CLOB);
        DataType.registerType("BLOB", KIND_SCALAR, Types.BLOB);
        DataType.registerType("VARCHAR", KIND_VARIABLE, Types.VARCHAR);
        DataType.registerType("BINARY", KIND_VARIABLE, Types.BINARY);
        DataType.registerType("VARBINARY", KIND_VARIABLE, Types.VARBINARY);
        DataType.registerType("LONGVARCHAR", KIND_LONG, Types.LONGVARCHAR);
        DataType.registerType("LONGVARBINARY", KIND_LONG, Types.LONGVARBINARY);
        DataType.registerType("JAVA_OBJECT", KIND_LONG, Types.JAVA_OBJECT);
        DataType.registerType("LONGCHAR", KIND_LONG, Types.LONGVARCHAR);
        DataType.registerType("FLOAT", KIND_LONG, Types.FLOAT);
        DataType.registerType("NUMERIC", KIND_DECIMAL, Types.NUMERIC);
        DataType.registerType("DECIMAL", KIND_DECIMAL, Types.DECIMAL);
        DataType.registerType("NUMBER", KIND_NUMBER, Types.DECIMAL);
        DataType.registerType("DATE", KIND_DATETIME, Types.DATE);
        DataType.registerType("TIME", KIND_DATETIME, Types.TIME);
        DataType.registerType("TIMESTAMP", KIND_DATETIME, Types.TIMESTAMP);
        DataType.registerType("CHAR", KIND_FIXED_CHAR, Types.VARCHAR);
        DataType.registerType("CHARACTER", KIND_FIXED_CHAR, Types.VARCHAR);
        DataType.registerType("OTHER", KIND_OTHER, Types.OTHER);

        // These register sqlType codes of their own under KIND_SCALAR, so they take no length or
        // scale.
        DataType.registerType("JSON", KIND_SCALAR, 1132);
        DataType.registerType("JSONB", KIND_SCALAR, 1133);
        DataType.registerType("XML", KIND_SCALAR, Types.SQLXML);
        DataType.registerType("ARRAY", KIND_SCALAR, Types.ARRAY);

    }

    public DataType(QualifiedName tableName, int ordinal,
                           String columnName,
                           int jdbcType, int nullability, int length,
                           int largeObjectTable, int numericPrecisionRadix,
                           String columnTypeName) {
        super(tableName, ordinal, columnName, jdbcType, nullability, length,
              largeObjectTable, numericPrecisionRadix, columnTypeName);
    }

    public DataType(QualifiedName tableName, int ordinal, String columnName,
                           DbValue data) {
        super(tableName, ordinal, columnName, data);
    }

    /**
     * length sets the precision, from which getColumnSize gives the display size. The scale is kept
     * as the radix, which toString prints as the scale.
     */
    public DataType(int sqlType, int length, int scale, String rawTypeName) {
        setType(sqlType);
        setPrecision(length);
        setRadix(scale);
        this.rawTypeName = rawTypeName;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (getColumnLabel() != null) {
            sb.append(getColumnLabel());
            sb.append(' ');
        }
        // If the declaration throws, the type text is left out and only the suffix is added.
        try {
            sb.append(getTypeDeclaration());
        }
        catch (SQLException ex) {
           // won't happen
        }
        // Char and binary types print (precision). Numeric ones print (precision,scale) with
        // negative parts left out, e.g. 10 and 2 give "(10,2)", and -1 and -1 give "()".
        switch (count()) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.VARBINARY:
            case Types.BINARY:
                sb.append("(" + getPrecision() + ")");
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                sb.append("(");
                if (getPrecision() >= 0) {
                    sb.append(getPrecision());
                }
                if (getRadix() >= 0) {
                    sb.append(",");
                    sb.append(getRadix());
                }
                sb.append(")");
                break;
        }
        return sb.toString();
    }

    private DataType() {
    }

    /**
     * The raw type name follows the default fields; readObject reads them in the same order.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
        oos.writeObject(getRawTypeName());
    }

    private void readObject(ObjectInputStream ois) throws IOException {
        try {
            ois.defaultReadObject();
            this.rawTypeName = (String) ois.readObject();
        }
        catch (ClassNotFoundException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    private static void registerType(String key, int value, int sqlType) {
        typeMap.put(key, new int[] {
                    value, sqlType}
        );
    }

    /**
     * Returns {kind, sqlType}, or null for a name that is not registered.
     */
    protected static int[] lookupType(String name) {
        return (int[]) typeMap.get(name);
    }

    /**
     * Create a column type without parameters
     *
     * @param cn
     *            type name
     * @return DataType
     * @throws SQLException
     */
    protected static DataType createDefault(com.dorlafen.global.CompoundName cn) throws
            SQLException {
        // Without parameters, variable types default to length 255, decimal ones to precision and
        // scale -1, and NUMBER becomes INTEGER. KIND_OTHER and unknown names do not throw; they
        // yield a type that keeps the joined name as its raw type name.
        int elem[] = (int[]) typeMap.get(cn);
        if (elem != null) {
            switch (elem[0]) {
            case KIND_FIXED_CHAR:
                return new DataType(1115, 0,
                                           0, null);
            case KIND_SCALAR:
            case KIND_LONG:
            case KIND_DATETIME:
                return new DataType(elem[1],
                                           0, 0, null);
            case KIND_VARIABLE:
                return new DataType(elem[1],
                                           255, 0, null);
            case KIND_DECIMAL:
                return new DataType(elem[1],
                                           -1, -1, null);
            case KIND_NUMBER:
                return new DataType(Types.INTEGER,
                                           0, 0, null);
            default:
                break;
            }
        }
        return new DataType(-80298029, 0, 0,
                                   cn.getJoined());
    }

    /**
     * Create a column type with a length
     *
     * @param cn
     *            type name
     * @param length
     *            int
     * @return DataType
     * @throws SQLException
     *             the type does not take a length
     */
    protected static DataType createWithLength(com.dorlafen.global.CompoundName cn, int
                                                      length) throws SQLException {
        // A length is accepted only for fixed char, variable, long, decimal and NUMBER kinds;
        // other kinds throw.
        int elem[] = (int[]) typeMap.get(cn);
        if (elem != null) {
            switch (elem[0]) {
            case KIND_FIXED_CHAR:
                // With a length, a fixed char type becomes CHAR.
                return new DataType(Types.CHAR, length,
                                           0, null);
            case KIND_VARIABLE:
            case KIND_LONG:
                return new DataType(elem[1], length,
                                           0, null);
            case KIND_DECIMAL:
                return new DataType(elem[1], length,
                                           -length, null);
            case KIND_NUMBER:
                // NUMBER(n) maps by digit count to a type with precision 0: below 5 gives
                // SMALLINT, up to 10 gives INTEGER, and above that gives BIGINT. For example,
                // NUMBER(4) is SMALLINT and NUMBER(11) is BIGINT.
                int type1;
                if (length < 3) {
                    type1 = Types.SMALLINT;
                }
                else if (length < 5) {
                    type1 = Types.SMALLINT;
                }
                else if (length <= 10) {
                    type1 = Types.INTEGER;
                }
                else {
                    type1 = Types.BIGINT;
                }
                return new DataType(type1, 0, 0, null);
            default:
                break;
            }
        }
        throw SqlErrors.createSqlException(
                "Syntax Error: type " + cn + "(" + length + ") is " +
                " incorrect", 270336);
    }

    /**
     * Create a column type with a length and a scale
     *
     * @param data
     *            type name
     * @param length
     *            int
     * @param scale
     *            int
     * @return DataType
     * @throws SQLException
     *             the requested type is incorrect
     */
    protected static DataType createWithPrecisionScale(com.dorlafen.global.CompoundName data,
            int length, int scale) throws SQLException {
        // Only decimal kinds and NUMBER take a precision and a scale; other kinds and unknown
        // names throw.
        int elem[] = (int[]) typeMap.get(data);
        if (elem != null) {
            // NUMBER stays DECIMAL unless its scale is 0.
            int type = Types.DECIMAL;
            switch (elem[0]) {
            case KIND_DECIMAL:
                type = elem[1];
                break;
            default:
                break;
            }
            switch (elem[0]) {
            case KIND_DECIMAL:
                break;
            case KIND_NUMBER:
                // With scale 0, NUMBER maps by digit count as in createWithLength and drops the
                // length, e.g. NUMBER(8,0) is INTEGER with precision 0. NUMBER(8,2) stays DECIMAL
                // with precision 8 and scale 2.
                if (scale == 0) {
                    // second parameter is length
                    if (length < 3) {
                        type = Types.SMALLINT;
                    }
                    else if (length < 5) {
                        type = Types.SMALLINT;
                    }
                    else if (length <= 10) {
                        type = Types.INTEGER;
                    }
                    else {
                        type = Types.BIGINT;
                    }
                    length = 0;
                }
                break;
            default:
                throw SqlErrors.createSqlException(
                        "Syntax Error: type " + data + "(" + length + "," +
                        scale + ") is " +
                        " incorrect", 270336);
            }
            return new DataType(type, length, scale, null);
        }
        throw SqlErrors.createSqlException(
                "Syntax Error: type " + data + "(" + length + "," + scale + ") is " +
                " incorrect", 270336);
    }

    /**
     * Create an other or date/time column type with a text parameter
     *
     * @param data
     *            type name
     * @param text
     *            String
     * @param isParenthese
     *            boolean
     * @return DataType
     * @throws SQLException
     *             the requested type is incorrect
     */
    protected static DataType createWithFlag(com.dorlafen.global.CompoundName data,
                                                    String text,
                                                    boolean isParenthese) throws
            SQLException {
        // OTHER is accepted only without parentheses, and date/time kinds only with them. The text
        // becomes the raw type name.
        int elem[] = (int[]) typeMap.get(data);
        if (elem != null &&
            ( (elem[0] == KIND_OTHER && !isParenthese) ||
             (elem[0] == KIND_DATETIME && isParenthese))) {
            return new DataType(elem[1], 0, 0, text);
        }
        throw SqlErrors.createSqlException(
                "Syntax Error: type " + data + "(" + text + ") is  incorrect",
                270336);
    }

    /**
     * Create an other column type with a text and a length
     *
     * @param data
     *            type name
     * @param text
     *            String
     * @param length
     *            int
     * @return DataType
     * @throws SQLException
     *             the requested type is incorrect
     */
    protected static DataType createOther(com.dorlafen.global.CompoundName data, String text,
                                                 int length) throws SQLException {
        // Only KIND_OTHER accepts a text and a length.
        int elem[] = (int[]) typeMap.get(data);
        if (elem != null) {
            switch (elem[0]) {
            case KIND_OTHER:
                return new DataType(elem[1], length, 0, text);
            default:
                break;
            }
        }
        throw SqlErrors.createSqlException(
                "Syntax Error: type " + data + "(" + text + ") is  incorrect",
                270336);
    }

}

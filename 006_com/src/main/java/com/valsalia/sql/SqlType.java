/*
 * Describes a SQL column type and maps declared type names to JDBC type codes. A static registry
 * maps each name to a pair {kind, JDBC type}. The factory methods look up the pair and choose the
 * code, precision and scale by kind and by whatever size arguments were written. The typeSpec text
 * is transient and is written and read by hand during Java serialization after the default fields.
 * toString renders the column as name, type name and a size suffix.
 */
package com.valsalia.sql;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class SqlType extends com.valsalia.sql.common.Column {
    /**
     * Extra type text, such as the unregistered name kept by forType or the spec given to the
     * string factories.
     */
    private transient String typeSpec;
    private static final long SERIAL_VERSION = 4;
    public static final int KIND_INTEGER = 1;
    public static final int KIND_VARCHAR = 2;
    public static final int KIND_LONG = 3;
    public static final int KIND_DECIMAL = 4;
    public static final int KIND_NUMBER = 5;
    public static final int KIND_DATETIME = 6;
    public static final int KIND_CHAR = 7;
    public static final int KIND_OTHER = 8;

    // Maps a type name to {kind, JDBC type}; must be initialised before the static block below.
    private static com.dorlafen.global.ObjectHashtable typeRegistry = new com.dorlafen.global.ObjectHashtable(64, true);

    /**
     * Re-registering a name overwrites its pair.
     */
    private static void register(String typeName, int kind, int jdbcType) {
        typeRegistry.put(typeName, new int[]{kind, jdbcType});
    }

    static {
        // JDBC codes follow java.sql.Types; for example, INTEGER maps to 4 and VARCHAR to 12.
        register("INTEGER", 1, 4);
        register("INT", 1, 4);
        register("TINYINT", 1, -6);
        register("SMALLINT", 1, 5);
        register("BIGINT", 1, -5);
        register("REAL", 1, 7);
        register("DOUBLE", 1, 8);
        register("BIT", 1, -7);
        register("BOOLEAN", 1, 16);
        register("CLOB", 1, 2005);
        register("BLOB", 1, 2004);
        register("VARCHAR", 2, 12);
        register("BINARY", 2, -2);
        register("VARBINARY", 2, -3);
        register("LONGVARCHAR", 3, -1);
        register("LONGVARBINARY", 3, -4);
        register("JAVA_OBJECT", 3, 2000);
        register("LONGCHAR", 3, -1);
        register("FLOAT", 3, 6);
        register("NUMERIC", 4, 2);
        register("DECIMAL", 4, 3);
        register("NUMBER", 5, 3);
        register("DATE", 6, 91);
        register("TIME", 6, 92);
        register("TIMESTAMP", 6, 93);
        register("CHAR", 7, 12);
        register("CHARACTER", 7, 12);
        register("OTHER", 8, 1111);
        register("JSON", 1, 1132);
        register("JSONB", 1, 1133);
        register("XML", 1, 2009);
        register("ARRAY", 1, 2003);
    }

    public String getTypeSpec() {
        return this.typeSpec;
    }

    public SqlType(com.valsalia.sql.ConnectionProperties sp, int i, String n, int t, int p, int s, int dt, int dwh, String ts) {
        super(sp, i, n, t, p, s, dt, dwh, ts);
    }

    public SqlType(com.valsalia.sql.ConnectionProperties sp, int i, String n, com.valsalia.sql.common.Column c) {
        super(sp, i, n, c);
    }

    /**
     * Display size is set to the precision, so a VARCHAR built with precision 255 reports display
     * size 255.
     */
    public SqlType(int jt, int p, int s, String ts) {
        setType(jt);
        setPrecision(p);
        setDisplaySize(p);
        setScale(s);
        this.typeSpec = ts;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (getName() != null) {
            sb.append(getName());
            sb.append(' ');
        }
        // A failed type-name lookup is ignored, and only the name and size suffix appear.
        try {
            sb.append(getTypeName());
        } catch (SQLException e) {
        }
        switch (getType()) {
            // NUMERIC and DECIMAL show "(precision,scale)" and drop any negative part. Precision
            // 10 with scale 2 gives "(10,2)", while -1 and -1 give "()".
            case 2:
            case 3:
                sb.append("(");
                if (getPrecision() >= 0) {
                    sb.append(getPrecision());
                }
                if (getScale() >= 0) {
                    sb.append(",");
                    sb.append(getScale());
                }
                sb.append(")");
                break;
            // Binary, varbinary, char and varchar always show "(precision)", even when the
            // precision is 0.
            case -3:
            case -2:
            case 1:
            case 12:
                sb.append(new StringBuffer().append("(").append(getPrecision()).append(")").toString());
                break;
        }
        return sb.toString();
    }

    /**
     * An existing SqlType is returned as is. Any other Column is copied field by field into a new
     * instance.
     */
    protected static SqlType adaptFrom(com.valsalia.sql.common.Column col) {
        SqlType new_col;
        if (col instanceof SqlType) {
            new_col = (SqlType) col;
        } else {
            new_col = new SqlType();
            new_col.copyFrom(col);
        }
        return new_col;
    }

    private SqlType() {
    }

    /**
     * Writes the default fields first, then typeSpec. readExtra must read in the same order.
     */
    private void writeExtra(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(getTypeSpec());
    }

    private void readExtra(java.io.ObjectInputStream in) throws IOException {
        try {
            in.defaultReadObject();
            this.typeSpec = (String) in.readObject();
        } catch (ClassNotFoundException e) {
            // A missing class while reading is turned into an IOException that keeps only the
            // message.
            throw new IOException(e.getMessage());
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        writeExtra(out);
    }

    private void readObject(ObjectInputStream in) throws IOException {
        readExtra(in);
    }

    /**
     * Returns the {kind, JDBC type} pair for a name, or null when the name is not registered.
     */
    protected static int[] lookupTypeInfo(String number) {
        return (int[]) typeRegistry.get(number);
    }

    /**
     * Builds a type for a bare name with no size. Kinds INTEGER, LONG and DATETIME get precision
     * 0, VARCHAR gets 255 and DECIMAL gets -1 for both parts.
     */
    protected static SqlType forType(com.dorlafen.global.KeyWrapper number) throws SQLException {
        int[] entry = (int[]) typeRegistry.get(number);
        if (entry != null) {
            switch (entry[0]) {
                case KIND_INTEGER /* 1 */:
                case KIND_LONG /* 3 */:
                case KIND_DATETIME /* 6 */:
                    return new SqlType(entry[1], 0, 0, null);
                case KIND_VARCHAR /* 2 */:
                    return new SqlType(entry[1], 255, 0, null);
                case KIND_DECIMAL /* 4 */:
                    return new SqlType(entry[1], -1, -1, null);
                case KIND_NUMBER /* 5 */:
                    // A bare NUMBER becomes JDBC INTEGER.
                    return new SqlType(4, 0, 0, null);
                case KIND_CHAR /* 7 */:
                    return new SqlType(1115, 0, 0, null);
            }
        }
        // Unregistered names, and kinds with no case such as OTHER, reach this point. The type
        // code is -80298029 and the name is kept as typeSpec.
        return new SqlType(-80298029, 0, 0, number.asString());
    }

    /**
     * Builds a type for "name(precision)". Kinds without a case here, such as INTEGER or DATETIME,
     * are rejected with a syntax error.
     */
    protected static SqlType forPrecision(com.dorlafen.global.KeyWrapper number, int precision) throws SQLException {
        int[] entry = (int[]) typeRegistry.get(number);
        if (entry != null) {
            switch (entry[0]) {
                case KIND_VARCHAR /* 2 */:
                case KIND_LONG /* 3 */:
                    return new SqlType(entry[1], precision, 0, null);
                case KIND_DECIMAL /* 4 */:
                    // Scale is set to minus the precision; NUMERIC(8) gives precision 8 and scale
                    // -8.
                    return new SqlType(entry[1], precision, -precision, null);
                // NUMBER(p) becomes an integer type by size. Below 5 it is SMALLINT, up to 10
                // INTEGER, and above 10 BIGINT; NUMBER(7) gives INTEGER.
                case KIND_NUMBER /* 5 */:
                    int type;
                    if (precision < 3) {
                        type = 5;
                    } else if (precision < 5) {
                        type = 5;
                    } else if (precision <= 10) {
                        type = 4;
                    } else {
                        type = -5;
                    }
                    return new SqlType(type, 0, 0, null);
                // CHAR and CHARACTER become JDBC CHAR with the given length.
                case KIND_CHAR /* 7 */:
                    return new SqlType(1, precision, 0, null);
            }
        }
        throw com.dorlafen.global.ErrorFactory.create(new StringBuffer().append("Syntax Error: type ").append(number).append("(").append(precision).append(") is  incorrect").toString(), 270336);
    }

    /**
     * Builds a type for "name(precision,scale)". Only the DECIMAL and NUMBER kinds are accepted.
     */
    protected static SqlType forPrecisionScale(com.dorlafen.global.KeyWrapper number, int precision, int scale) throws SQLException {
        int[] entry = (int[]) typeRegistry.get(number);
        if (entry != null) {
            // type stays DECIMAL unless the kind is DECIMAL, in which case the registered code is
            // used.
            int type = 3;
            switch (entry[0]) {
                case KIND_DECIMAL /* 4 */:
                    type = entry[1];
                    break;
            }
            switch (entry[0]) {
                case KIND_DECIMAL /* 4 */:
                    return new SqlType(type, precision, scale, null);
                case KIND_NUMBER /* 5 */:
                    // NUMBER with scale 0 becomes an integer type with precision 0; NUMBER(12,0)
                    // gives BIGINT. A non-zero scale keeps DECIMAL, so NUMBER(12,2) gives DECIMAL
                    // with precision 12 and scale 2.
                    if (scale == 0) {
                        if (precision < 3) {
                            type = 5;
                        } else if (precision < 5) {
                            type = 5;
                        } else if (precision <= 10) {
                            type = 4;
                        } else {
                            type = -5;
                        }
                        precision = 0;
                    }
                    return new SqlType(type, precision, scale, null);
                default:
                    break;
            }
        }
        throw com.dorlafen.global.ErrorFactory.create(new StringBuffer().append("Syntax Error: type ").append(number).append("(").append(precision).append(",").append(scale).append(") is  incorrect").toString(), 270336);
    }

    /**
     * Accepts only OTHER when flag is false, or a DATETIME kind when flag is true. The spec text
     * is kept as typeSpec.
     */
    protected static SqlType forStringFlagged(com.dorlafen.global.KeyWrapper number, String spec, boolean flag) throws SQLException {
        int[] entry = (int[]) typeRegistry.get(number);
        if (entry == null || ((entry[0] != 8 || flag) && (entry[0] != 6 || !flag))) {
            throw com.dorlafen.global.ErrorFactory.create(new StringBuffer().append("Syntax Error: type ").append(number).append("(").append(spec).append(") is  incorrect").toString(), 270336);
        }
        return new SqlType(entry[1], 0, 0, spec);
    }

    /**
     * Only OTHER is accepted. The length becomes the precision and the spec becomes typeSpec.
     */
    protected static SqlType forStringLength(com.dorlafen.global.KeyWrapper number, String spec, int length) throws SQLException {
        int[] entry = (int[]) typeRegistry.get(number);
        if (entry != null) {
            switch (entry[0]) {
                case KIND_OTHER /* 8 */:
                    return new SqlType(entry[1], length, 0, spec);
            }
        }
        throw com.dorlafen.global.ErrorFactory.create(new StringBuffer().append("Syntax Error: type ").append(number).append("(").append(spec).append(") is  incorrect").toString(), 270336);
    }

    /** Whether a declared column holds signed values: 1 for SIGNED, 0 for UNSIGNED. */
    public void setSigned(int signed) {
        setUnsigned(signed == 0);
    }
}

package com.valsalia.expr;

import com.valsalia.global.Charsets;
import com.valsalia.global.SQLState;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A call of a built-in SQL function, written from its callers. The library of built-in functions
 * is in no file: of its codes only 23 (SQRT, which AggregateGroup builds for STDDEV) is named by
 * the callers, so it is the one function this class knows; other names are not built-in
 * functions (ValueOps then tries the registered extended functions), and other codes fail when
 * evaluated.
 */
public class FunctionCall implements Expression, Serializable {
    private static final String[] NAMES = new String[24];
    static {
        NAMES[23] = "SQRT";
    }

    private final int code;

    private final Object[] arguments;

    /**
     * The row a call is bound to (bindColumns), kept for the built-in functions that read their
     * table's row (codes 66 and 74, which are in no file).
     */
    private transient com.valsalia.sql.ColumnSource row;

    public FunctionCall(int code, Object[] arguments) {
        this.code = code;
        this.arguments = arguments;
    }

    /** The code of a built-in function name, or -1. */
    public static int functionIndex(String name) {
        for (int i = 0; name != null && i < NAMES.length; i++) {
            if (name.equalsIgnoreCase(NAMES[i])) {
                return i;
            }
        }
        return -1;
    }

    /** A call of the built-in function of that name on the arguments, as the parser reads them. */
    public static FunctionCall create(String name, Object... arguments) {
        int code = functionIndex(name);
        return new FunctionCall(code, prepareArguments(code, arguments));
    }

    /** CAST of value AS the type named, the one form the parser builds with no name before it. */
    public static FunctionCall create(Object value, String type) {
        return create("CAST", value, type);
    }

    /** TRIM of value: the characters taken off, and the side (BOTH, LEADING or TRAILING). */
    public static FunctionCall create(Object value, String characters, String side) {
        return create("TRIM", value, characters, side);
    }

    public static Object[] prepareArguments(int code, Object[] args) {
        return args;
    }

    /** Whether the call gives the same value on every row: a call with no arguments does not. */
    public static boolean isConstant(FunctionCall call) {
        return false;
    }

    /**
     * Whether the call takes no arguments and so reads its table's row itself: a table binds such
     * a call in an index or default expression to the row (bindColumns), and an index on it
     * depends on the record.
     */
    public static boolean isSimple(FunctionCall call) {
        return call.arguments == null || call.arguments.length == 0;
    }

    /** The function's code, as functionIndex gives it. */
    public int getFunctionId() {
        return code;
    }

    /** Binds the call to the row it reads, as a table binds its index and default expressions. */
    public void bindColumns(int mode, com.valsalia.sql.ColumnSource row) {
        this.row = row;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public int sqlType() {
        return code == 23 ? Types.DOUBLE : Types.OTHER;
    }

    public Object evaluate(int charSet, String charSetName) throws SQLException {
        if (code == 23) {
            Object v = ValueOps.convertValue(arguments[0], charSet, charSetName);
            return v == null ? null : Charsets.valueOf(Math.sqrt(Charsets.toDouble(v, null)));
        }
        throw SQLState.SQLException("HXTT driver doesn't support function " + code + " now.", 213251);
    }

    public int estimateSize(int charSet) throws SQLException {
        return ValueOps.fixedTypeSize(sqlType());
    }

    public StringBuffer appendTo(StringBuffer sb) {
        sb.append(code >= 0 && code < NAMES.length && NAMES[code] != null ? NAMES[code] : "FUNCTION" + code).append('(');
        for (int i = 0; arguments != null && i < arguments.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(arguments[i]);
        }
        return sb.append(')');
    }

    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }
}

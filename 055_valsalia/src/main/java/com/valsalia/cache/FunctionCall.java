package com.valsalia.cache;

import com.valsalia.global.NameBuilder;
import com.valsalia.global.SQLState;
import com.valsalia.global.SqlTyped;

import java.sql.SQLException;

/**
 * A call of a built-in function, known by its function id (ExprOperators builds it from a name
 * that lookupId knows). The table of built-in names and their bodies is in no file of this
 * part: lookupId knows no name, so ExprOperators hands every call to the extended functions.
 * Kinds 66 and 74 read the current row: the reader is bound at argument 1 (BaseTable); keys of
 * kind 61 are left-padded with spaces (IndexFile, DBFExtendedTable).
 */
public class FunctionCall implements Expression, NameBuilder, SqlTyped {
    private final int operator;

    private final Object[] args;

    public FunctionCall(int operator, Object[] args) {
        this.operator = operator;
        this.args = args;
    }

    /** The id of a built-in function name, ExprOperators.NOT_FOUND for a name it doesn't hold. */
    public static int lookupId(String name) {
        return ExprOperators.NOT_FOUND;
    }

    /** A call of the built-in function name on args; a name lookupId doesn't hold is refused. */
    private static FunctionCall build(String name, Object[] args) throws SQLException {
        int id = lookupId(name);
        if (id < 0) {
            throw SQLState.SQLException("Quillon driver doesn't support function " + name + " now.", 213251);
        }
        return new FunctionCall(id, create(id, args));
    }

    public static Object createUnary(String name, Object arg) throws SQLException {
        return build(name, new Object[] {arg});
    }

    public static FunctionCall createBinary(String name, Object arg1, Object arg2) throws SQLException {
        return build(name, new Object[] {arg1, arg2});
    }

    public static FunctionCall createTernary(String name, Object arg1, Object arg2, Object arg3) throws SQLException {
        return build(name, new Object[] {arg1, arg2, arg3});
    }

    /** A call with a unit keyword (such as a date part) as its last argument. */
    public static FunctionCall createWithUnit(String name, Object arg1, Object arg2, String unit) throws SQLException {
        return build(name, new Object[] {arg1, arg2, unit});
    }

    /** CAST(value AS typeName). */
    public static FunctionCall cast(Object value, String typeName) throws SQLException {
        return build("CAST", new Object[] {value, typeName});
    }

    /** TRIM([side] [characters] FROM value); side is BOTH, LEADING or TRAILING. */
    public static FunctionCall trim(Object value, String characters, String side) throws SQLException {
        return build("TRIM", new Object[] {value, characters, side});
    }

    /** The arguments of a call of function id, with room for the row reader of kinds 66 and 74. */
    public static Object[] create(int operator, Object[] args) throws SQLException {
        if (operator == 66 || operator == 74) {
            Object[] withReader = new Object[Math.max(2, args == null ? 0 : args.length)];
            if (args != null) {
                System.arraycopy(args, 0, withReader, 0, args.length);
            }
            return withReader;
        }
        return args;
    }

    /** A call whose value its arguments decide, so it is kept and worked out per row. */
    public static boolean isFoldable(FunctionCall call) {
        return call.args != null && call.args.length > 0 || isApplicable(call);
    }

    /** A call that reads the current row through the reader bound at argument 1. */
    public static boolean isApplicable(FunctionCall call) {
        return call.operator == 66 || call.operator == 74;
    }

    public int getOperator() {
        return operator;
    }

    /** Puts value in as argument index (the row reader of kinds 66 and 74). */
    public void bind(int index, Object value) {
        args[index] = value;
    }

    /** The arguments (null for a call without them). */
    public Object[] getArgs() {
        return args;
    }

    /** The SQL type each argument takes. */
    public int[] getArgTypes() {
        int[] types = new int[args == null ? 0 : args.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = ExprOperators.typeOf(args[i]);
        }
        return types;
    }

    public Object evaluate(int index, String restriction) throws SQLException {
        throw SQLState.SQLException("Quillon driver doesn't support function id " + operator + " now.", 213251);
    }

    public int getSqlType() {
        return -80298029;
    }

    public int sqlType() {
        return getSqlType();
    }

    public int byteLength(int sqlType) throws SQLException {
        return ExprOperators.totalByteLength(getSqlType(), args, sqlType, this);
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        buffer.append("FUNCTION").append(operator).append('(');
        if (args != null) {
            ExprOperators.appendValues(buffer, args, 0, args.length);
        }
        return buffer.append(')');
    }

    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }
}

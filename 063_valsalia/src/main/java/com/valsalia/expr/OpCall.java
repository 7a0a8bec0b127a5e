package com.valsalia.expr;

import com.valsalia.sql.BaseRowSet;
import com.valsalia.sql.QueryPlanner;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A call of one of the engine's own functions by number (missing from the first commit; written
 * from QueryPlanner, which binds the table functions to their sources and the connection, and
 * AbstractTable, which binds them to a table for an index or default expression). Argument 0 is
 * the call's own argument (a work area or table name); argument 1 is what the planner binds:
 * the row source for 66 (the current row's number), 74 (whether it is deleted), 90 and 91, the
 * statement for 186 (whether the table named by argument 0 exists), a connection function for
 * 149 and 150. 67 and 107 take the connection's catalog as their value. Only these are written;
 * any other number is refused.
 */
public class OpCall implements Expression, Serializable {
    private final int function;
    private Object[] arguments;
    private Object value;

    public OpCall(int function, Object[] arguments) {
        this.function = function;
        this.arguments = arguments == null ? new Object[2] : arguments;
    }

    /** The engine's functions by name; their full table is in no file, so only those the engine binds by name are here. */
    private static final String[] NAMES = {"NEXTVAL", "CURRVAL"};
    private static final int[] NUMBERS = {149, 150};

    /**
     * A call of the function name with args, as the parser builds it: an aggregate function of one
     * argument is an AggregateCall (COUNT(*) has a null one), NEXTVAL and CURRVAL are 149 and 150;
     * any other name is refused.
     */
    public static Object createFunctionWithArgs(String name, Object[] args) throws SQLException {
        for (int i = 0; i < NAMES.length; i++)
            if (NAMES[i].equalsIgnoreCase(name))
                return new OpCall(NUMBERS[i], args);
        if (args != null && args.length == 1)
            return new AggregateCall(name, args[0]);
        throw new SQLException("Function " + name + " is not supported.");
    }

    public static Object createFunction(String name) throws SQLException {
        return createFunctionWithArgs(name, null);
    }

    /** A function written with its own syntax (CAST, TRIM, ...): none is in this release. */
    private static OpCall createNamed(String name) throws SQLException {
        throw new SQLException("Function " + name + " is not supported.");
    }

    public static OpCall createFormatted(String name, Object value1, Object value2, String format) throws SQLException {
        return createNamed(name);
    }

    public static OpCall createTernary(String name, Object expr1, Object expr2, Object expr3) throws SQLException {
        return createNamed(name);
    }

    public static OpCall createBinary(String name, Object expr1, Object expr2) throws SQLException {
        return createNamed(name);
    }

    public static OpCall createCast(Object expr, String type) throws SQLException {
        return createNamed("CAST");
    }

    public static OpCall createTrim(Object source, String characters, String mode) throws SQLException {
        return createNamed("TRIM");
    }

    public static OpCall createUnary(String name, Object arg) throws SQLException {
        return createNamed(name);
    }

    public int getFunction() {
        return function;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public Object getArgument(int i) {
        return i < arguments.length ? arguments[i] : null;
    }

    public void setArgument(int i, Object argument) {
        if (i >= arguments.length) {
            Object[] grown = new Object[i + 1];
            System.arraycopy(arguments, 0, grown, 0, arguments.length);
            arguments = grown;
        }
        arguments[i] = argument;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Whether the call is bound to the query's sources or connection before it runs. */
    public static boolean isTableFunction(OpCall call) {
        switch (call.function) {
            case 66: case 67: case 74: case 90: case 91: case 107: case 149: case 150: case 186:
                return true;
            default:
                return false;
        }
    }

    public Object evaluate(int n, String encoding) throws SQLException {
        switch (function) {
            case 66:
                return Integer.valueOf(((BaseRowSet) getArgument(1)).getRowLength());
            case 74:
                return ExpressionUtil.toBoolean(((BaseRowSet) getArgument(1)).isDeleted());
            case 67:
            case 107:
                return value;
            case 149:
            case 150:
                return ExpressionUtil.evaluate(getArgument(1), n, encoding);
            case 186:
                return QueryPlanner.tableExists(this);
            default:
                throw new SQLException("Function " + function + " is not supported.");
        }
    }

    public StringBuffer appendSql(StringBuffer buffer) {
        buffer.append('#').append(function).append('(');
        ExpressionUtil.appendSqlList(buffer, arguments, 0, 1);
        return buffer.append(')');
    }

    public int estimateSize(int n) throws SQLException {
        return ExpressionUtil.getDisplaySize(evaluate(n, null), n);
    }

    public String toString() {
        return appendSql(new StringBuffer()).toString();
    }
}

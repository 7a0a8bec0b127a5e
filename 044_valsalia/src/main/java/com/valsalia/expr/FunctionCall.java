package com.valsalia.expr;

import com.valsalia.global.SQLState;
import com.valsalia.sql.RowReader;

import java.sql.SQLException;

/**
 * A function call in an expression. A call made by name keeps the name and the id -1; the engine
 * builds calls by id for the functions it binds itself: 23 is the square root that finishes a
 * standard deviation, 66 and 74 read the record number and the deleted mark of the row bound as
 * parameter 1, 67 and 107 carry the user and catalog that the statement compiler sets as their
 * value, 149 and 150 evaluate the sequence function bound as parameter 1. Ids 66, 74, 90 and 91
 * take a table as parameter 0.
 */
public class FunctionCall implements Expression {
    private final int functionId;
    private final String name;
    private Object[] parameters;
    private Object value;
    private boolean hasValue;

    public FunctionCall(int functionId, Object[] parameters) {
        this.functionId = functionId;
        this.name = null;
        this.parameters = parameters == null ? new Object[0] : parameters;
    }

    public FunctionCall(String name, Object[] parameters) {
        this.functionId = -1;
        this.name = name;
        this.parameters = parameters == null ? new Object[0] : parameters;
    }

    public static FunctionCall createNamed(String name, Object argument) {
        return new FunctionCall(name, new Object[] { argument });
    }

    public static FunctionCall createBinary(String name, Object first, Object second) {
        return new FunctionCall(name, new Object[] { first, second });
    }

    public static FunctionCall createTernary(String name, Object first, Object second, Object third) {
        return new FunctionCall(name, new Object[] { first, second, third });
    }

    /** A call such as POSITION(a IN b) or EXTRACT(f FROM d): the keyword is the last argument. */
    public static FunctionCall createWithKeyword(String name, Object first, Object second, String keyword) {
        return new FunctionCall(name, new Object[] { first, second, keyword });
    }

    /** CAST(expr AS type). */
    public static FunctionCall createTyped(Object expression, String typeName) {
        return new FunctionCall("CAST", new Object[] { expression, typeName });
    }

    /** TRIM([side] [chars] FROM expr). */
    public static FunctionCall trim(Object expression, String trimChars, String side) {
        return new FunctionCall("TRIM", new Object[] { expression, trimChars, side });
    }

    /** The functions whose value comes from a table, the connection or a sequence. */
    public static boolean isTableFunction(FunctionCall call) {
        switch (call.functionId) {
        case 66:
        case 67:
        case 74:
        case 90:
        case 91:
        case 107:
        case 149:
        case 150:
            return true;
        default:
            return false;
        }
    }

    /** The functions whose value changes from row to row without any argument changing. */
    public static boolean isVolatile(FunctionCall call) {
        return call.functionId == 66 || call.functionId == 74;
    }

    public int getFunctionId() {
        return functionId;
    }

    public Object[] getParameters() {
        return parameters;
    }

    public Object[] getArguments() {
        return parameters;
    }

    /** Gives null for a parameter the call doesn't have. */
    public Object getParameter(int i) {
        return i < parameters.length ? parameters[i] : null;
    }

    public void setParameter(int i, Object parameter) {
        if (i >= parameters.length) {
            Object[] grown = new Object[i + 1];
            System.arraycopy(parameters, 0, grown, 0, parameters.length);
            parameters = grown;
        }
        parameters[i] = parameter;
    }

    public void bind(int i, Object source) {
        setParameter(i, source);
    }

    public void setValue(Object value) {
        this.value = value;
        this.hasValue = true;
    }

    public int[] getArgTypes() {
        int[] types = new int[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            types[i] = ExprUtil.typeOf(parameters[i]);
        }
        return types;
    }

    public Object evaluate(int row, String enc) throws SQLException {
        if (hasValue) {
            return value;
        }
        switch (functionId) {
        case 23: {
            Object v = ExprUtil.evaluateValue(parameters[0], row, enc);
            return v == null ? null : Double.valueOf(Math.sqrt(((Number) v).doubleValue()));
        }
        case 66:
            return Integer.valueOf(((RowReader) parameters[1]).getRowCount());
        case 74:
            return Boolean.valueOf(((RowReader) parameters[1]).isNull());
        case 149:
        case 150:
            return ((Expression) parameters[1]).evaluate(row, enc);
        default:
            throw SQLState.SQLException("Function " + getKeyName() + " isn't supported.", 212992);
        }
    }

    public int getByteSize(int enc) throws SQLException {
        return ExprUtil.computeSize(size(), parameters.length > 0 ? parameters[0] : value, enc);
    }

    public int size() {
        switch (functionId) {
        case 23:
            return java.sql.Types.DOUBLE;
        case 66:
            return java.sql.Types.INTEGER;
        case 74:
            return java.sql.Types.BOOLEAN;
        case 67:
        case 107:
            return java.sql.Types.VARCHAR;
        default:
            return hasValue ? ExprUtil.typeOf(value) : -19720829;
        }
    }

    public String getKeyName() {
        StringBuffer sb = new StringBuffer(name != null ? name.toUpperCase() : "FUNCTION" + functionId);
        sb.append('(');
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(ExprUtil.toSqlString(parameters[i]));
        }
        return sb.append(')').toString();
    }

    public String toString() {
        return getKeyName();
    }
}

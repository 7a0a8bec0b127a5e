package com.valsalia.country;

import com.dorlafen.global.ExceptionFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

/**
 * A call of a built-in SQL function: the function's id and its arguments, with the context the
 * planner hands it (connection, session, source result set) and a result fixed in advance.
 * <p>
 * The built-in function table (name to id, and the work of each id) is in no file of this part.
 * This table knows only the functions that the code itself names: TRIM and CAST, which the
 * parser builds through createTrim and createCast. Every other name is reported as not
 * supported, and a call of an id that the table does not know fails when it is evaluated.
 */
public class IndexPlan implements Expression {
    /** Ids of the functions that the code names; no id in the code stands for them. */
    static final int TRIM = -10, CAST = -11;

    private final int functionId;
    private Object[] arguments;
    private Object context;
    private Object source;
    private Object result;
    private boolean hasResult;
    private boolean parameterized;

    public IndexPlan(int functionId, Object[] arguments) {
        this.functionId = functionId;
        this.arguments = arguments;
    }

    /** A value list (id -2) holds a single value. */
    public IndexPlan(int functionId, Object argument) {
        this(functionId, new Object[] { argument });
    }

    /** The id of the function name; names the table doesn't know give -3. */
    public static int lookupId(String name, Object[] params) {
        if ("TRIM".equalsIgnoreCase(name))
            return TRIM;
        if ("CAST".equalsIgnoreCase(name))
            return CAST;
        return -3;
    }

    public static String functionName(int id) {
        return id == TRIM ? "TRIM" : id == CAST ? "CAST" : null;
    }

    public static Object[] prepareArguments(int id, Object[] params) {
        return params;
    }

    private static IndexPlan byName(String name, Object[] args) throws SQLException {
        int id = lookupId(name, args);
        if (id < -2)
            throw ExceptionFactory.create("Acme driver doesn't support function " + name + " now.", 213251);
        return new IndexPlan(id, args);
    }

    public static IndexPlan functionColumn(String name, Object argument) throws SQLException {
        return byName(name, new Object[] { argument });
    }

    public static IndexPlan createBinaryFunction(String name, Object first, Object second) throws SQLException {
        return byName(name, new Object[] { first, second });
    }

    public static IndexPlan createTernaryFunction(String name, Object first, Object second, Object third) throws SQLException {
        return byName(name, new Object[] { first, second, third });
    }

    public static IndexPlan createFunctionWithClause(String name, Object first, Object second, String clause) throws SQLException {
        return byName(name, new Object[] { first, second, clause });
    }

    public static IndexPlan createTrim(Object operand, String chars, String side) {
        return new IndexPlan(TRIM, new Object[] { operand, chars, side });
    }

    public static IndexPlan createCast(Object operand, String typeName, int precision, int scale) {
        return new IndexPlan(CAST, new Object[] { operand, typeName, precision, scale });
    }

    public int getFunctionId() {
        return functionId;
    }

    public int getFunctionCode() {
        return functionId;
    }

    public int getKind() {
        return functionId;
    }

    public boolean isFunction() {
        return functionId >= 0 || functionName(functionId) != null;
    }

    /** The JDBC type of the function's result: a CAST gives its target type, TRIM a VARCHAR. */
    public int getType() {
        if (functionId == TRIM)
            return java.sql.Types.VARCHAR;
        if (functionId == CAST) {
            switch (((String) arguments[1]).toUpperCase()) {
            case "CHAR": return java.sql.Types.CHAR;
            case "VARCHAR": return java.sql.Types.VARCHAR;
            case "INTEGER": case "INT": return java.sql.Types.INTEGER;
            case "SMALLINT": return java.sql.Types.SMALLINT;
            case "BIGINT": return java.sql.Types.BIGINT;
            case "DECIMAL": return java.sql.Types.DECIMAL;
            case "NUMERIC": return java.sql.Types.NUMERIC;
            case "DOUBLE": case "FLOAT": return java.sql.Types.DOUBLE;
            case "REAL": return java.sql.Types.REAL;
            }
        }
        return java.sql.Types.OTHER;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public Object[] getItems() {
        return arguments;
    }

    public Object getArgument(int i) {
        return arguments[i];
    }

    public Object getArg(int i) {
        return arguments[i];
    }

    /** The planner swaps a resolved operand in place. */
    public void setArgument(int i, Object argument) {
        arguments[i] = argument;
    }

    /** The first argument. */
    public Object getArgument() {
        return arguments[0];
    }

    public void setContext(Object context) {
        this.context = context;
    }

    public Object getConnection() {
        return context;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public void setResult(Object result) {
        this.result = result;
        hasResult = true;
    }

    public void markParameterized() {
        parameterized = true;
    }

    /** Functions over a work area (a cursor of the query): their first argument names it. */
    public static boolean isSystemFunction(IndexPlan f) {
        switch (f.functionId) {
        case 66: case 74: case 90: case 91:
            return true;
        }
        return false;
    }

    /** Functions the planner resolves against the query itself rather than through their arguments. */
    public static boolean isSpecial(IndexPlan f) {
        return isSystemFunction(f) || f.functionId == 67 || f.functionId == 107;
    }

    public static boolean isCorrelated(IndexPlan f) {
        return f.source != null;
    }

    public static boolean isNonDeterministic(IndexPlan f) {
        return f.functionId != TRIM && f.functionId != CAST;
    }

    public static boolean dependsOnRow(IndexPlan f) {
        return f.parameterized || isSpecial(f);
    }

    private static Object valueOf(Object arg, int mode, String encoding) throws SQLException {
        return arg instanceof Expression ? ((Expression) arg).evaluate(mode, encoding) : arg;
    }

    public Object evaluate(int mode, String encoding) throws SQLException {
        if (hasResult)
            return result;
        if (functionId == TRIM) {
            Object v = valueOf(arguments[0], mode, encoding);
            if (v == null)
                return null;
            String s = v.toString();
            String chars = (String) arguments[1];
            String side = (String) arguments[2];
            int b = 0, e = s.length();
            if (!"TRAILING".equalsIgnoreCase(side))
                while (b < e && chars.indexOf(s.charAt(b)) >= 0)
                    b++;
            if (!"LEADING".equalsIgnoreCase(side))
                while (e > b && chars.indexOf(s.charAt(e - 1)) >= 0)
                    e--;
            return s.substring(b, e);
        }
        if (functionId == CAST) {
            Object v = valueOf(arguments[0], mode, encoding);
            if (v == null)
                return null;
            String type = ((String) arguments[1]).toUpperCase();
            int precision = (Integer) arguments[2], scale = (Integer) arguments[3];
            String text = v.toString().trim();
            try {
                switch (type) {
                case "CHAR": case "VARCHAR":
                    text = v.toString();
                    return precision > 0 && text.length() > precision ? text.substring(0, precision) : text;
                case "INTEGER": case "INT": case "SMALLINT":
                    return new BigDecimal(text).intValue();
                case "BIGINT":
                    return new BigDecimal(text).longValue();
                case "DECIMAL": case "NUMERIC":
                    return new BigDecimal(text).setScale(scale, RoundingMode.HALF_UP);
                case "DOUBLE": case "FLOAT": case "REAL":
                    return Double.valueOf(text);
                }
            } catch (NumberFormatException ex) {
                throw ExceptionFactory.create("Can't convert " + text + " to " + type + ".", 213251);
            }
            throw ExceptionFactory.create("Acme driver doesn't support CAST to " + type + " now.", 213251);
        }
        throw ExceptionFactory.create("Acme driver doesn't support function " + functionId + " now.", 213251);
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        String name = functionName(functionId);
        return FunctionCall.appendCall(buffer, name != null ? name : String.valueOf(functionId), arguments, false);
    }
}

package com.valsalia.c;

import com.dorlafen.expr.Evaluable;
import com.dorlafen.global.Identifier;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueParser;
import com.valsalia.expr.ExprNode;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Value helpers of the Access engine's columns and the connection's variables.
 */
public final class SqlUtil {
    private SqlUtil() {
    }

    /** True for the JDBC types that hold text, whose values are kept as given. */
    public static boolean isTextType(int type) {
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return true;
            default:
                return false;
        }
    }

    /**
     * The display size (characters) that values of a JDBC type always take, or -1 where the value
     * decides it.
     */
    public static int charIndexForType(int type) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;
            case Types.TINYINT:
                return 4;
            case Types.SMALLINT:
                return 6;
            case Types.INTEGER:
                return 11;
            case Types.BIGINT:
                return 20;
            case Types.REAL:
                return 14;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 24;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 23;
            default:
                return -1;
        }
    }

    /** The display size of a value: its text's length (4 for null, two per byte for bytes). */
    public static int charIndexForValue(Object value, int mode) throws SQLException {
        if (value == null) {
            return 4;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).length * 2;
        }
        return ValueParser.toText(value, null).length();
    }

    /** Appends a name's SQL text (its dotted parts) to buff and returns buff. */
    public static StringBuffer appendIdentifier(StringBuffer buff, Identifier name) {
        return buff.append(name.getText());
    }

    /** Whether value is an expression that must be evaluated rather than a constant. */
    public static boolean isExpression(Object value) {
        return value instanceof Evaluable;
    }

    /** An expression's value, or a constant as it is. */
    public static Object evaluate(Object value, int mode, String encoding) throws SQLException {
        return value instanceof Evaluable ? ((Evaluable) value).evaluate(mode, encoding) : value;
    }

    /** Whether a condition holds: its value is true (null is not). */
    public static boolean isTrue(Object condition, int mode, String encoding) throws SQLException {
        return ValueParser.toBoolean(evaluate(condition, mode, encoding), encoding);
    }

    /**
     * The terms of a condition joined by operator (the parser's 1042), as the UPDATE and DELETE
     * statements keep their WHERE clause: null gives null, a list is taken as it is, any other
     * value is one term. No value of this release's expressions carries its operator, so a
     * condition is never split further; its terms all hold exactly when it holds.
     */
    public static ObjectList toList(Object condition, int operator) {
        if (condition == null || condition instanceof ObjectList) {
            return (ObjectList) condition;
        }
        ObjectList terms = new ObjectList(1);
        terms.add(condition);
        return terms;
    }

    /**
     * The parser's node of a binary operator (its operator code) over left and right; its value
     * is taken when the statement runs.
     */
    public static Object evaluate(int operator, Object left, Object right, int mode, String encoding) {
        return new ExprNode(left, operator, right);
    }

    /** The parser's node of a one-operand operator (its operator code) over operand. */
    public static Object unaryOperator(int operator, Object operand) {
        return new ExprNode(operator, new Object[] {operand});
    }

    /** A call of the function name with no arguments. */
    public static Object makeFunction(String name) {
        return makeFunction(name, new Object[0]);
    }

    /** A call of the function name on arguments (COUNT(*) has the one argument null). */
    public static Object makeFunction(String name, Object[] arguments) {
        ExprNode call = new ExprNode(ExprNode.CALL, arguments);
        call.name = name;
        return call;
    }

    /**
     * An aggregate call written with its options: DISTINCT (TRUE, or null where not written), its
     * arguments, its ordering and its separator.
     */
    public static Object makeFunction(String name, Boolean distinct, ObjectList arguments, ObjectList ordering, String separator) {
        return makeFunction(name, new Object[] {distinct, arguments, ordering, separator});
    }

    /**
     * A parsed item where one value is read: a one-element list is its element; a longer list
     * is refused as a syntax error at position of sql; anything else is the value itself.
     */
    public static Object requireValue(Object value, int position, String sql) throws SQLException {
        if (value instanceof Object[]) {
            Object[] list = (Object[]) value;
            if (list.length != 1) {
                throw com.dorlafen.global.SqlException.create("Syntax Error: a list of " + list.length
                        + " values stands where one value is read, at position " + position + " of " + sql, 270336);
            }
            return list[0];
        }
        return value;
    }

    /** The SQL text of a list of column references: their names, separated by commas. */
    public static String describeColumns(com.valsalia.sql.ColumnRef[] columns) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                text.append(',');
            }
            text.append(columns[i].getName());
        }
        return text.toString();
    }

    /** The property name of a composite value (the operator, 1101, is the property access); null where it has none. */
    public static Object getProperty(int operator, com.dorlafen.global.CompositeValue value, String name, int mode, String encoding) {
        return value.get(name);
    }

    /** Whether the current row meets a condition's further filter (none: every row does). */
    public static boolean filter(com.valsalia.sql.ColumnSpec spec, int limit, String encoding) throws SQLException {
        return spec.filter == null || isTrue(spec.filter, 0, encoding);
    }
}

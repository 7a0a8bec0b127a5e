package com.valsalia.expr;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.DateUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.Sized;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Evaluation, typing, sizing and rendering of expression trees. An operand is an Expression node
 * or a constant value; operators are the SymbolID codes the expression nodes carry:
 * 17 +, 18 -, 15 *, 19 /, 20 MOD, 21 || and 22 the string search (position of the left text in
 * the right one); 25 = (201 the same with its operands swapped), 32 the exact =, 31 <>, 27 >,
 * 28 <, 29 >=, 30 <=; 33 LIKE, 34 ILIKE, 35 IN, 36 BETWEEN, 38 EXISTS, 127 ALL, 128 ANY; 58 AND,
 * 59 OR; the unary 23 +, 24 -, 60 NOT, 142 IS NULL and 143 IS NOT NULL. -19720829 marks an
 * unknown type or size.
 */
public final class ExprUtil {
    public static final int UNKNOWN = -19720829;

    private ExprUtil() {
    }

    // ---- evaluation

    /** An operand's value at a row: an expression is evaluated, a constant is itself. */
    public static final Object evalOperand(Object operand, int row, String enc) throws SQLException {
        if (operand instanceof Expression) {
            return ((Expression) operand).evaluate(row, enc);
        }
        return operand;
    }

    public static final Object evaluate(Object operand, int row, String enc) throws SQLException {
        return evalOperand(operand, row, enc);
    }

    public static final Object evaluateValue(Object operand, int row, String enc) throws SQLException {
        return evalOperand(operand, row, enc);
    }

    public static final Object[] evalOperands(Object[] operands, int row, String enc) throws SQLException {
        Object[] values = new Object[operands.length];
        evalOperandsInto(operands, values, row, enc);
        return values;
    }

    public static final void evalOperandsInto(Object[] operands, Object[] values, int row, String enc) throws SQLException {
        for (int i = 0; i < operands.length; i++) {
            values[i] = evalOperand(operands[i], row, enc);
        }
    }

    /** Copies the operands' values at the row into values. */
    public static final void copyValues(Object[] operands, Object[] values, int row, String enc) throws SQLException {
        evalOperandsInto(operands, values, row, enc);
    }

    /** Puts each operand's value in values, and whether it is null in nullFlags. */
    public static final void bindValues(Object[] operands, Object[] nullFlags, int row, String enc) throws SQLException {
        for (int i = 0; i < operands.length; i++) {
            Object value = evalOperand(operands[i], row, enc);
            operands[i] = value;
            if (i < nullFlags.length) {
                nullFlags[i] = Boolean.valueOf(value == null);
            }
        }
    }

    public static final Boolean evaluateBool(Object operand, int row, String enc) throws SQLException {
        Object value = evalOperand(operand, row, enc);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.valueOf(DateUtil.toBoolean(value));
    }

    /** Whether a condition holds at the row; null and FALSE don't. */
    public static final boolean isTrue(Object condition, int row, String enc) throws SQLException {
        if (condition == null) {
            return true;
        }
        Boolean b = evaluateBool(condition, row, enc);
        return b != null && b.booleanValue();
    }

    public static final boolean matches(Object condition, int row, String enc) throws SQLException {
        return isTrue(condition, row, enc);
    }

    public static final boolean test(Object condition, int row, String enc) throws SQLException {
        return isTrue(condition, row, enc);
    }

    public static final boolean evaluateCondition(Object condition, int row, String enc) throws SQLException {
        return isTrue(condition, row, enc);
    }

    public static final boolean matchValue(Object condition, int row, String enc) throws SQLException {
        return isTrue(condition, row, enc);
    }

    public static final Boolean toBoolean(boolean value) {
        return value ? Boolean.TRUE : Boolean.FALSE;
    }

    public static final Boolean wrapBoolean(boolean value) {
        return toBoolean(value);
    }

    public static final Boolean valueOf(boolean value) {
        return toBoolean(value);
    }

    public static final boolean isNullValue(Object value) {
        return value == null;
    }

    public static final boolean isEmpty(Object list) {
        if (list == null) {
            return true;
        }
        if (list instanceof Object[]) {
            return ((Object[]) list).length == 0;
        }
        if (list instanceof Sized) {
            return ((Sized) list).size() == 0;
        }
        if (list instanceof com.valsalia.global.BaseList) {
            return ((com.valsalia.global.BaseList) list).size() == 0;
        }
        return false;
    }

    public static final boolean isExpression(Object value) {
        return value instanceof Expression;
    }

    public static final boolean containsAggregate(Object operand) {
        if (operand instanceof Aggregate) {
            return true;
        }
        if (operand instanceof ColumnRef) {
            return containsAggregate(((ColumnRef) operand).getSource());
        }
        if (operand instanceof BinaryExpr) {
            return containsAggregate(((BinaryExpr) operand).left) || containsAggregate(((BinaryExpr) operand).right);
        }
        if (operand instanceof UnaryExpr) {
            return containsAggregate(((UnaryExpr) operand).operand);
        }
        if (operand instanceof OperatorExpr) {
            Object[] operands = ((OperatorExpr) operand).operands;
            for (int i = 0; i < operands.length; i++) {
                if (containsAggregate(operands[i])) {
                    return true;
                }
            }
        }
        if (operand instanceof Object[]) {
            Object[] operands = (Object[]) operand;
            for (int i = 0; i < operands.length; i++) {
                if (containsAggregate(operands[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The position of value in values from the given index, or -1. */
    public static final int indexOf(Object[] values, Object value, int from) {
        for (int i = from; i < values.length; i++) {
            if (DateUtil.valuesEqual(values[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /** Splits a tree joined by the operator (58 for AND) into its parts. */
    public static final ObjectList toObjectList(Object tree, int operator) {
        ObjectList list = new ObjectList(4);
        collect(tree, operator, list);
        return list;
    }

    public static final ObjectList toList(Object tree, int operator) {
        return toObjectList(tree, operator);
    }

    public static final Object parseConditions(Object tree, int operator) {
        return toObjectList(tree, operator);
    }

    private static void collect(Object tree, int operator, ObjectList list) {
        if (tree == null) {
            return;
        }
        if (tree instanceof BinaryExpr && ((BinaryExpr) tree).operator == operator) {
            collect(((BinaryExpr) tree).left, operator, list);
            collect(((BinaryExpr) tree).right, operator, list);
        } else if (tree instanceof OperatorExpr && ((OperatorExpr) tree).op == operator) {
            Object[] operands = ((OperatorExpr) tree).operands;
            for (int i = 0; i < operands.length; i++) {
                collect(operands[i], operator, list);
            }
        } else {
            list.add(tree);
        }
    }

    /** Folds constant parts of a parsed expression; a tree with columns stays as it is. */
    public static final Object resolve(Object expr, String enc) throws SQLException {
        if (expr instanceof BinaryExpr) {
            BinaryExpr b = (BinaryExpr) expr;
            b.left = resolve(b.left, enc);
            if (!(b.right instanceof Object[])) {
                b.right = resolve(b.right, enc);
            }
            if (isConstant(b.left) && isConstant(b.right) && b.operator != 38 && b.operator != 127 && b.operator != 128) {
                return b.evaluate(0, enc);
            }
        } else if (expr instanceof UnaryExpr) {
            UnaryExpr u = (UnaryExpr) expr;
            u.operand = resolve(u.operand, enc);
            if (isConstant(u.operand)) {
                return u.evaluate(0, enc);
            }
        }
        return expr;
    }

    private static boolean isConstant(Object operand) {
        return !(operand instanceof Expression) && !(operand instanceof Object[]);
    }

    // ---- building

    public static final Object binary(int operator, Object left, Object right, int row, String enc) throws SQLException {
        return new BinaryExpr(operator, left, right);
    }

    public static final Object unary(int operator, Object operand, String enc) throws SQLException {
        if (isConstant(operand)) {
            return evaluateUnary(operator, operand, enc);
        }
        return new UnaryExpr(operator, operand);
    }

    /** A signed number literal. */
    public static final Object unaryConstant(int operator, Number value) throws SQLException {
        return evaluateUnary(operator, value, null);
    }

    public static final Object function(String name, Object[] args) throws SQLException {
        return new FunctionCall(name, args);
    }

    public static final Object noArgFunction(String name) throws SQLException {
        return new FunctionCall(name, new Object[0]);
    }

    // ---- operators

    public static final Object evaluateUnary(int operator, Object value, String enc) throws SQLException {
        switch (operator) {
            case 142:
                return toBoolean(value == null);
            case 143:
                return toBoolean(value != null);
            case 60:
                if (value == null) {
                    return null;
                }
                return toBoolean(!DateUtil.toBoolean(value));
            case 23:
                return value;
            case 24:
                if (value == null) {
                    return null;
                }
                return applyNumeric(18, Integer.valueOf(0), toNumber(value, enc));
            default:
                throw SQLState.SQLException("Unknown unary operator " + operator, SQLState.C_Syntax_Error);
        }
    }

    private static Number toNumber(Object value, String enc) throws SQLException {
        if (value instanceof Number) {
            return (Number) value;
        }
        return DateUtil.toBigDecimal(value, enc);
    }

    public static final Object applyOp(int op, Object left, Object right, int row, String enc) throws SQLException {
        switch (op) {
            case 58:
                if (Boolean.FALSE.equals(left) || Boolean.FALSE.equals(right)) {
                    return Boolean.FALSE;
                }
                if (left == null || right == null) {
                    return null;
                }
                return toBoolean(DateUtil.toBoolean(left) && DateUtil.toBoolean(right));
            case 59:
                if (Boolean.TRUE.equals(left) || Boolean.TRUE.equals(right)) {
                    return Boolean.TRUE;
                }
                if (left == null || right == null) {
                    return null;
                }
                return toBoolean(DateUtil.toBoolean(left) || DateUtil.toBoolean(right));
            case 25:
            case 201:
            case 32:
            case 31:
            case 27:
            case 28:
            case 29:
            case 30: {
                if (left == null || right == null) {
                    return null;
                }
                int c = compareValues(left, right, enc);
                switch (op) {
                    case 31:
                        return toBoolean(c != 0);
                    case 27:
                        return toBoolean(c > 0);
                    case 28:
                        return toBoolean(c < 0);
                    case 29:
                        return toBoolean(c >= 0);
                    case 30:
                        return toBoolean(c <= 0);
                    default:
                        return toBoolean(c == 0);
                }
            }
            case 21:
                if (left == null || right == null) {
                    return null;
                }
                return DateUtil.toStringValue(left, enc) + DateUtil.toStringValue(right, enc);
            case 22:
                if (left == null || right == null) {
                    return null;
                }
                return Integer.valueOf(DateUtil.toStringValue(right, enc).indexOf(DateUtil.toStringValue(left, enc)) + 1);
            case 17:
                if (left instanceof String && right instanceof String) {
                    return (String) left + (String) right;
                }
                // fall through
            case 18:
            case 15:
            case 19:
            case 20:
                if (left == null || right == null) {
                    return null;
                }
                if (left instanceof java.util.Date && right instanceof Number && (op == 17 || op == 18)) {
                    long days = ((Number) right).longValue() * 86400000L;
                    return new java.sql.Timestamp(((java.util.Date) left).getTime() + (op == 17 ? days : -days));
                }
                return applyNumeric(op, toNumber(left, enc), toNumber(right, enc));
            default:
                throw SQLState.SQLException("Unknown operator " + op, SQLState.C_Syntax_Error);
        }
    }

    public static final Object apply(int op, Object left, Object right, int row, String enc) throws SQLException {
        return applyOp(op, left, right, row, enc);
    }

    public static final Object evaluate(int op, Object left, Object right, int row, String enc) throws SQLException {
        return applyOp(op, left, right, row, enc);
    }

    public static final Object compare(int op, Object left, Object right, int row, String enc) throws SQLException {
        return applyOp(op, left, right, row, enc);
    }

    /** Compares two non-null values, converting the right one to the left one's kind. */
    private static int compareValues(Object left, Object right, String enc) throws SQLException {
        if (left instanceof Number || right instanceof Number) {
            if (!(left instanceof Number)) {
                left = DateUtil.toBigDecimal(left, enc);
            }
            if (!(right instanceof Number)) {
                right = DateUtil.toBigDecimal(right, enc);
            }
        } else if (left instanceof java.util.Date && !(right instanceof java.util.Date)) {
            right = DateUtil.toTimestamp(right);
        } else if (right instanceof java.util.Date && !(left instanceof java.util.Date)) {
            left = DateUtil.toTimestamp(left);
        } else if (left instanceof char[] || right instanceof char[]) {
            left = left instanceof char[] ? new String((char[]) left) : left;
            right = right instanceof char[] ? new String((char[]) right) : right;
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            left = Boolean.valueOf(DateUtil.toBoolean(left));
            right = Boolean.valueOf(DateUtil.toBoolean(right));
        }
        return ArrayUtil.compare(left, right, null);
    }

    /** Arithmetic in the widest kind of the two numbers. */
    public static final Number applyNumeric(int op, Number left, Number right) throws SQLException {
        if (left == null || right == null) {
            return null;
        }
        boolean decimal = left instanceof BigDecimal || right instanceof BigDecimal || left instanceof BigInteger
                || right instanceof BigInteger;
        boolean floating = left instanceof Double || left instanceof Float || right instanceof Double
                || right instanceof Float;
        if (floating) {
            double l = left.doubleValue();
            double r = right.doubleValue();
            switch (op) {
                case 17:
                    return Double.valueOf(l + r);
                case 18:
                    return Double.valueOf(l - r);
                case 15:
                    return Double.valueOf(l * r);
                case 19:
                    if (r == 0) {
                        throw SQLState.SQLException("Division by zero", SQLState.C_Data_Exception);
                    }
                    return Double.valueOf(l / r);
                case 20:
                    return Double.valueOf(l % r);
            }
        } else if (decimal) {
            BigDecimal l = new BigDecimal(left.toString());
            BigDecimal r = new BigDecimal(right.toString());
            switch (op) {
                case 17:
                    return l.add(r);
                case 18:
                    return l.subtract(r);
                case 15:
                    return l.multiply(r);
                case 19:
                    if (r.signum() == 0) {
                        throw SQLState.SQLException("Division by zero", SQLState.C_Data_Exception);
                    }
                    return l.divide(r, Math.max(l.scale(), 10), BigDecimal.ROUND_HALF_UP);
                case 20:
                    return l.remainder(r);
            }
        } else {
            long l = left.longValue();
            long r = right.longValue();
            long result;
            switch (op) {
                case 17:
                    result = l + r;
                    break;
                case 18:
                    result = l - r;
                    break;
                case 15:
                    result = l * r;
                    break;
                case 19:
                    if (r == 0) {
                        throw SQLState.SQLException("Division by zero", SQLState.C_Data_Exception);
                    }
                    if (l % r != 0) {
                        return Double.valueOf((double) l / r);
                    }
                    result = l / r;
                    break;
                case 20:
                    if (r == 0) {
                        throw SQLState.SQLException("Division by zero", SQLState.C_Data_Exception);
                    }
                    result = l % r;
                    break;
                default:
                    throw SQLState.SQLException("Unknown operator " + op, SQLState.C_Syntax_Error);
            }
            if (result >= Integer.MIN_VALUE && result <= Integer.MAX_VALUE && left instanceof Integer
                    && right instanceof Integer) {
                return Integer.valueOf((int) result);
            }
            return Long.valueOf(result);
        }
        throw SQLState.SQLException("Unknown operator " + op, SQLState.C_Syntax_Error);
    }

    /** The value converted to an SQL type: -1 (LONGVARCHAR) gives its characters as a char[]. */
    public static final Object convert(int type, Object value, int row, String enc) throws SQLException {
        value = evalOperand(value, row, enc);
        if (value == null) {
            return null;
        }
        switch (type) {
            case -1:
                if (value instanceof char[]) {
                    return value;
                }
                return DateUtil.toStringValue(value, enc).toCharArray();
            case Types.CHAR:
            case Types.VARCHAR:
                return DateUtil.toStringValue(value, enc);
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return DateUtil.toInteger(value, enc);
            case Types.BIGINT:
                return DateUtil.toLongObject(value, enc);
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                return DateUtil.toDoubleObject(value, enc);
            case Types.DECIMAL:
            case Types.NUMERIC:
                return DateUtil.toBigDecimal(value, enc);
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.valueOf(DateUtil.toBoolean(value));
            case Types.DATE:
                return DateUtil.toDate(value);
            case Types.TIME:
                return DateUtil.toTime(value);
            case Types.TIMESTAMP:
                return DateUtil.toTimestamp(value);
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return DateUtil.toBytes(value, enc);
            default:
                return value;
        }
    }

    // ---- types and sizes

    /** The SQL type of an operand: an expression's own, a constant's from its Java class. */
    public static final int typeOf(Object value) {
        if (value instanceof Sized && value instanceof Expression) {
            return ((Sized) value).size();
        }
        if (value == null) {
            return Types.NULL;
        }
        if (value instanceof String || value instanceof char[] || value instanceof Character) {
            return Types.VARCHAR;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return Types.INTEGER;
        }
        if (value instanceof Long) {
            return Types.BIGINT;
        }
        if (value instanceof Double || value instanceof Float) {
            return Types.DOUBLE;
        }
        if (value instanceof BigDecimal || value instanceof BigInteger) {
            return Types.DECIMAL;
        }
        if (value instanceof Boolean) {
            return Types.BIT;
        }
        if (value instanceof java.sql.Timestamp) {
            return Types.TIMESTAMP;
        }
        if (value instanceof java.sql.Time) {
            return Types.TIME;
        }
        if (value instanceof java.util.Date) {
            return Types.DATE;
        }
        if (value instanceof byte[]) {
            return Types.VARBINARY;
        }
        if (value instanceof java.sql.Blob) {
            return Types.BLOB;
        }
        if (value instanceof java.sql.Clob) {
            return Types.CLOB;
        }
        return Types.JAVA_OBJECT;
    }

    public static final int byteSize(Object value) {
        return typeOf(value);
    }

    public static final int getByteSize(Object value) {
        return typeOf(value);
    }

    public static final int getType(Object value) {
        return typeOf(value);
    }

    public static final int getSqlType(Object value) {
        return typeOf(value);
    }

    public static final int jdbcTypeOf(Object value) {
        return typeOf(value);
    }

    public static final int getTypeCode(Object value) {
        return typeOf(value);
    }

    /** The type a value or a named column is created with; the row count is not used. */
    public static final int typeFor(Object value, int rows) {
        return typeOf(value);
    }

    public static final int typeFor(String name, int rows) {
        return Types.VARCHAR;
    }

    public static final String getTypeName(Object value) {
        return typeName(typeOf(value));
    }

    private static String typeName(int type) {
        switch (type) {
            case Types.VARCHAR:
                return "VARCHAR";
            case Types.CHAR:
                return "CHAR";
            case Types.INTEGER:
                return "INTEGER";
            case Types.BIGINT:
                return "BIGINT";
            case Types.DOUBLE:
                return "DOUBLE";
            case Types.DECIMAL:
                return "DECIMAL";
            case Types.BIT:
                return "BIT";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
                return "TIME";
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            case Types.VARBINARY:
                return "VARBINARY";
            case Types.NULL:
                return "NULL";
            default:
                return "OTHER";
        }
    }

    /** Whether values of the type vary in width. */
    public static final boolean isVariableWidth(int type) {
        switch (type) {
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
            case Types.CLOB:
            case Types.JAVA_OBJECT:
                return true;
            default:
                return false;
        }
    }

    /** The bytes a value of the type takes in a temporary row, its null flag included. */
    public static final int getTypeSize(int type) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 2;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return 9;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return 43;
            default:
                return UNKNOWN;
        }
    }

    public static final int toSize(int type) {
        return getTypeSize(type);
    }

    /** The bytes a value takes: its type's size, or its text or bytes plus their header. */
    public static final int getValueSize(Object value, int enc) throws SQLException {
        int size = getTypeSize(typeOf(value));
        if (size != UNKNOWN) {
            return size;
        }
        if (value == null) {
            return 1;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).length + 3;
        }
        return DateUtil.toBytes(DateUtil.toStringValue(value, null), null).length + 3;
    }

    public static final int sizeOfValue(Object value, int enc) throws SQLException {
        if (value instanceof Expression) {
            return ((Expression) value).getByteSize(enc);
        }
        return getValueSize(value, enc);
    }

    public static final int defaultSize(Object value, int enc) throws SQLException {
        return sizeOfValue(value, enc);
    }

    /** The bytes a result of the type takes, the operand's when the type has no fixed size. */
    public static final int computeSize(int type, Object operand, int enc) throws SQLException {
        int size = getTypeSize(type);
        return size != UNKNOWN ? size : sizeOfValue(operand, enc);
    }

    public static final int sizeOf(int type, Object operand, int enc) throws SQLException {
        return computeSize(type, operand, enc);
    }

    public static final int computeSize(int type, Object[] operands, int enc, BinaryExpr node) throws SQLException {
        int size = getTypeSize(type);
        if (size != UNKNOWN) {
            return size;
        }
        int total = 0;
        for (int i = 0; i < operands.length; i++) {
            if (!(operands[i] instanceof Object[])) {
                total += sizeOfValue(operands[i], enc);
            }
        }
        return total;
    }

    public static final int sizeOfOperands(int type, Object[] operands, int enc, OperatorExpr node) throws SQLException {
        int size = getTypeSize(type);
        if (size != UNKNOWN) {
            return size;
        }
        int total = 0;
        for (int i = 0; i < operands.length; i++) {
            total += sizeOfValue(operands[i], enc);
        }
        return total;
    }

    /** The result type an operator always gives, or UNKNOWN when it follows the operands. */
    public static final int getOpSize(int op) {
        switch (op) {
            case 25:
            case 201:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
            case 58:
            case 59:
            case 60:
            case 127:
            case 128:
            case 142:
            case 143:
                return Types.BIT;
            case 21:
                return Types.VARCHAR;
            case 22:
                return Types.INTEGER;
            default:
                return UNKNOWN;
        }
    }

    /** The type two operands combine to: the wider number, else the left one's. */
    public static final int combineSize(int left, int right) {
        if (left == right) {
            return left;
        }
        int l = rank(left);
        int r = rank(right);
        if (l > 0 && r > 0) {
            return l >= r ? left : right;
        }
        return left == Types.NULL ? right : left;
    }

    private static int rank(int type) {
        switch (type) {
            case Types.TINYINT:
                return 1;
            case Types.SMALLINT:
                return 2;
            case Types.INTEGER:
                return 3;
            case Types.BIGINT:
                return 4;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return 5;
            case Types.REAL:
            case Types.FLOAT:
                return 6;
            case Types.DOUBLE:
                return 7;
            default:
                return 0;
        }
    }

    /** The result type an operator's operands start from. */
    public static final int hashOp(int op) {
        return getOpSize(op);
    }

    public static final int combineHash(int left, int right) {
        return combineSize(left, right);
    }

    public static final int hashKey(Object expr) {
        return expr == null ? 0 : expr.toString().toLowerCase().hashCode();
    }

    // ---- rendering

    public static final String opSymbol(int op) {
        switch (op) {
            case 17:
            case 23:
                return "+";
            case 18:
            case 24:
                return "-";
            case 19:
                return "/";
            case 15:
                return "*";
            case 20:
                return " MOD ";
            case 21:
                return "||";
            case 22:
                return "$";
            case 25:
            case 201:
            case 32:
                return "=";
            case 31:
                return "<>";
            case 27:
                return ">";
            case 28:
                return "<";
            case 29:
                return ">=";
            case 30:
                return "<=";
            case 58:
                return "AND";
            case 59:
                return "OR";
            case 60:
                return "NOT";
            case 127:
                return " ALL ";
            case 128:
                return " ANY ";
            case 142:
                return "IS NULL";
            case 143:
                return "IS NOT NULL";
            default:
                return "?" + op + "?";
        }
    }

    /** Binding strength: a higher number binds tighter. */
    public static final int precedence(int op) {
        switch (op) {
            case 59:
                return 1;
            case 58:
                return 2;
            case 60:
                return 3;
            case 25:
            case 201:
            case 32:
            case 31:
            case 27:
            case 28:
            case 29:
            case 30:
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
            case 127:
            case 128:
            case 142:
            case 143:
                return 4;
            case 17:
            case 18:
            case 21:
            case 22:
                return 5;
            case 15:
            case 19:
            case 20:
                return 6;
            case 23:
            case 24:
                return 7;
            default:
                return 8;
        }
    }

    public static final int precedenceOf(int op) {
        return precedence(op);
    }

    public static final String formatValue(Object value, boolean name3) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return "'" + ((String) value).replace("'", "''") + "'";
        }
        if (value instanceof char[]) {
            return formatValue(new String((char[]) value), name3);
        }
        if (value instanceof Expression && name3) {
            return ((Expression) value).getKeyName();
        }
        return value.toString();
    }

    public static final String render(Object value, boolean name3) {
        return formatValue(value, name3);
    }

    /** An operand inside an operator of the given precedence, in parentheses when it binds looser. */
    public static final String formatTyped(int precedence, Object operand, boolean name3) {
        String text = formatValue(operand, name3);
        if (operand instanceof Operator && ((Operator) operand).getPrecedence() < precedence) {
            return "(" + text + ")";
        }
        return text;
    }

    public static final String renderOperand(int precedence, Object operand, boolean name3) {
        return formatTyped(precedence, operand, name3);
    }

    /** values[from, from + count) separated by commas. */
    public static final String formatList(Object[] values, int from, int count, boolean name3) {
        StringBuffer sb = new StringBuffer();
        for (int i = from; i < from + count; i++) {
            if (i > from) {
                sb.append(',');
            }
            sb.append(formatValue(values[i], name3));
        }
        return sb.toString();
    }

    /** values[from] and values[to] joined by the separator. */
    public static final String formatRange(Object[] values, int from, int to, boolean name3, String separator) {
        return formatValue(values[from], name3) + separator + formatValue(values[to], name3);
    }

    public static final String format(Object value) {
        return formatValue(value, false);
    }

    public static final String format(String value) {
        return formatValue(value, false);
    }

    public static final String toSqlString(Object value) {
        return formatValue(value, false);
    }

    public static final String toText(Object value) {
        return value == null ? null : value.toString();
    }

    /** The name a select item's column takes: a column's own name, else its rendering. */
    public static final String toColumnName(Object value) {
        if (value instanceof ColumnRef) {
            return ((ColumnRef) value).getName();
        }
        return value == null ? "null" : (value instanceof Expression ? ((Expression) value).getKeyName() : value.toString());
    }
}

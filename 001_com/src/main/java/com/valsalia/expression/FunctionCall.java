package com.valsalia.expression;

import com.valsalia.sql.RowInterface;
import com.valsalia.time.CharsetCodec;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * A function applied to its arguments. The function types are the codes the query code works
 * with: the aggregates MAX 0, MIN 1, AVG 66, COUNT 67 and SUM 68, whose value per row is that of
 * their argument (the query adds the rows up); RECNO 71 and DELETED 80, which read the row that
 * their first argument is bound to; IN 85 (operand, NOT flag, values), BETWEEN 86 (operand, NOT
 * flag, lower, upper), LIKE 87 (operand, pattern, escape character, NOT flag) and INSERT 88
 * (text, start, length, replacement).
 */
public class FunctionCall implements DataValue, Cloneable, Serializable {
    private static final String[] NAMES = {"MAX", "MIN", "AVG", "COUNT", "SUM", "RECNO", "DELETED", "IN", "BETWEEN", "LIKE", "INSERT"};
    private static final int[] TYPES = {0, 1, 66, 67, 68, 71, 80, 85, 86, 87, 88};

    private int functionType;
    private String name;
    private Object[] arguments;

    public FunctionCall(int functionType, Object[] arguments, String name) {
        this.functionType = functionType;
        this.arguments = arguments;
        this.name = name;
        if (name == null) {
            for (int i = 0; i < TYPES.length; i++) {
                if (TYPES[i] == functionType) {
                    this.name = NAMES[i];
                }
            }
        }
    }

    /**
     * The function of that name; a row function without arguments gets a slot for the row it
     * reads.
     */
    public FunctionCall(String name, ArrayList arguments) throws SQLException {
        this(typeOf(name), arguments == null ? new Object[0] : arguments.toArray(), name.toUpperCase());
        if (getKind() == 'G' && this.arguments.length == 0) {
            this.arguments = new Object[1];
        }
    }

    public FunctionCall(String name) throws SQLException {
        this(name, null);
    }

    private static int typeOf(String name) throws SQLException {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return TYPES[i];
            }
        }
        throw new SQLException("Unsupported function: " + name, "Syntax error or access violation", 270336);
    }

    /**
     * The function of that name applied to one argument.
     */
    public static final Object create(String name, Object argument) throws SQLException {
        ArrayList arguments = new ArrayList(1);
        arguments.add(argument);
        return new FunctionCall(name, arguments);
    }

    /**
     * operand LIKE pattern, where % stands for any text and _ for any one character unless the
     * escape character comes before them; not set to TRUE gives NOT LIKE.
     */
    public static final FunctionCall createLike(Object operand, String pattern, Character escape, Boolean not) {
        return new FunctionCall(87, new Object[] {operand, pattern, escape, not}, null);
    }

    public int getFunctionType() {
        return functionType;
    }

    /**
     * 'A' for an aggregate, 'G' for a function that reads the row bound to its first argument, 'O'
     * for an operator, 'F' for other functions.
     */
    public char getKind() {
        if (isAggregate()) {
            return 'A';
        }
        switch (functionType) {
            case 71:
            case 80:
                return 'G';
            case 85:
            case 86:
            case 87:
                return 'O';
            default:
                return 'F';
        }
    }

    public boolean isAggregate() {
        switch (functionType) {
            case 0:
            case 1:
            case 66:
            case 67:
            case 68:
                return true;
            default:
                return false;
        }
    }

    public int getArgumentCount() {
        return arguments.length;
    }

    public Object getArgument(int i) {
        return i < arguments.length ? arguments[i] : null;
    }

    public void setArgument(int i, Object value) {
        arguments[i] = value;
    }

    /**
     * Binds the row that a row function reads.
     */
    public void bind(int i, RowInterface row) {
        setArgument(i, row);
    }

    public Object clone() {
        return new FunctionCall(functionType, (Object[]) ValueUtils.deepCopy(arguments), name);
    }

    private Object argument(int i, int mode, String encoding) throws SQLException {
        Object value = ValueUtils.fetchValue(getArgument(i), mode, encoding);
        return value instanceof byte[] ? CharsetCodec.decode((byte[]) value, encoding) : value;
    }

    private boolean isNot() {
        return Boolean.TRUE.equals(functionType == 87 ? getArgument(3) : getArgument(1));
    }

    public Object getValue(int mode, String encoding) throws SQLException {
        switch (functionType) {
            case 67:
                return new Integer(1);
            case 71:
                return new Long(((RowInterface) arguments[0]).RECNO());
            case 80:
                return Boolean.valueOf(((RowInterface) arguments[0]).deleted());
            case 85: {
                Object value = argument(0, mode, encoding);
                if (value == null) {
                    return null;
                }
                boolean found = false;
                for (int i = 2; i < arguments.length && !found; i++) {
                    Object item = argument(i, mode, encoding);
                    found = item != null && CloneableValue.compare(value, item) == 0;
                }
                return Boolean.valueOf(found != isNot());
            }
            case 86: {
                Object value = argument(0, mode, encoding);
                Object lower = argument(2, mode, encoding);
                Object upper = argument(3, mode, encoding);
                if (value == null || lower == null || upper == null) {
                    return null;
                }
                boolean inside = CloneableValue.compare(value, lower) >= 0 && CloneableValue.compare(value, upper) <= 0;
                return Boolean.valueOf(inside != isNot());
            }
            case 87: {
                Object value = argument(0, mode, encoding);
                if (value == null) {
                    return null;
                }
                Character escape = (Character) getArgument(2);
                boolean like = like(value.toString(), 0, (String) getArgument(1), 0, escape == null ? -1 : escape.charValue());
                return Boolean.valueOf(like != isNot());
            }
            case 88: {
                Object text = argument(0, mode, encoding);
                Object start = argument(1, mode, encoding);
                Object length = argument(2, mode, encoding);
                Object replacement = argument(3, mode, encoding);
                if (text == null || start == null || length == null || replacement == null) {
                    return null;
                }
                String s = text.toString();
                int from = Math.min(Math.max(((Number) start).intValue() - 1, 0), s.length());
                int to = Math.min(from + Math.max(((Number) length).intValue(), 0), s.length());
                return s.substring(0, from) + replacement + s.substring(to);
            }
            default:
                return argument(0, mode, encoding);
        }
    }

    /**
     * Whether text from t matches pattern from p.
     */
    private static boolean like(String text, int t, String pattern, int p, int escape) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == escape && p + 1 < pattern.length()) {
                if (t >= text.length() || text.charAt(t) != pattern.charAt(p + 1)) {
                    return false;
                }
                t++;
                p += 2;
            } else if (c == '%') {
                for (int k = t; k <= text.length(); k++) {
                    if (like(text, k, pattern, p + 1, escape)) {
                        return true;
                    }
                }
                return false;
            } else {
                if (t >= text.length() || (c != '_' && text.charAt(t) != c)) {
                    return false;
                }
                t++;
                p++;
            }
        }
        return t == text.length();
    }

    public int getType() {
        switch (functionType) {
            case 0:
            case 1:
                return ValueUtils.sqlTypeOf(getArgument(0));
            case 66:
            case 68:
                return Types.DECIMAL;
            case 67:
                return Types.INTEGER;
            case 71:
                return Types.BIGINT;
            case 88:
                return Types.VARCHAR;
            default:
                return Types.BIT;
        }
    }

    public int estimateStringLength(int fieldLength) throws SQLException {
        if (functionType == 88) {
            return ValueUtils.estimateLength(getArgument(0), fieldLength) + ValueUtils.estimateLength(getArgument(3), fieldLength);
        }
        return fieldLength;
    }

    public String toHashString() {
        StringBuffer b = new StringBuffer(name).append('(');
        for (int i = 0; i < arguments.length; i++) {
            b.append(i > 0 ? "," : "").append(ValueUtils.hashString(arguments[i]));
        }
        return b.append(')').toString();
    }

    public String toString() {
        StringBuffer b = new StringBuffer(name).append('(');
        for (int i = 0; i < arguments.length; i++) {
            b.append(i > 0 ? "," : "").append(ValueUtils.toExpressionString(arguments[i]));
        }
        return b.append(')').toString();
    }
}

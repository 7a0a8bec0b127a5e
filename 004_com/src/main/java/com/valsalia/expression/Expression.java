package com.valsalia.expression;

/**
 * A node of a parsed expression or search condition: its operator code and operand. Index key
 * and FOR expressions, and the conditions an index search takes, are built of these.
 */
public class Expression {
    public int operator;
    public Object operand;

    public Expression(int operator, Object operand) {
        this.operator = operator;
        this.operand = operand;
    }

    /**
     * Whether value matches a LIKE pattern. The pattern's elements are byte[] literals, and
     * Character '%' (any run of bytes) or '_' (one byte).
     */
    public static Boolean evaluate(byte[] value, Object[] pattern, int flags, Object context) {
        return Boolean.valueOf(like(value, 0, pattern, 0));
    }

    private static boolean like(byte[] value, int at, Object[] pattern, int p) {
        if (p == pattern.length) {
            return at == value.length;
        }
        Object element = pattern[p];
        if (element instanceof Character) {
            if (((Character) element).charValue() == '_') {
                return at < value.length && like(value, at + 1, pattern, p + 1);
            }
            for (int i = at; i <= value.length; i++) {
                if (like(value, i, pattern, p + 1)) {
                    return true;
                }
            }
            return false;
        }
        byte[] literal = (byte[]) element;
        if (at + literal.length > value.length) {
            return false;
        }
        for (int i = 0; i < literal.length; i++) {
            if (value[at + i] != literal[i]) {
                return false;
            }
        }
        return like(value, at + literal.length, pattern, p + 1);
    }
}

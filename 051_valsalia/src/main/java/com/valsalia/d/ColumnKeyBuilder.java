package com.valsalia.d;

import java.io.UnsupportedEncodingException;

/**
 * A comparison of a column (left) with an operand (right) under an operator kind, and the key
 * value an index lookup takes for it.
 */
public class ColumnKeyBuilder extends Expr {
    /** Operator kinds whose key is not the operand itself. */
    public static final int PREFIX = 33, IN_LIST = 35, BETWEEN = 36;

    public int kind;
    public Object left;
    public Object right;

    public ColumnKeyBuilder(int kind, Object left, Object right) {
        this.kind = kind;
        this.left = left;
        this.right = right;
    }

    /**
     * The key of an index lookup for operand under kind: the values of an IN list or of BETWEEN's
     * two bounds as an array, the literal start of a LIKE pattern (up to its first wildcard) as
     * bytes in encoding, else the operand. row is the record the operand is read at.
     */
    public static Object build(int kind, Object operand, int row, String encoding) {
        if (kind == IN_LIST || kind == BETWEEN) {
            com.valsalia.global.FileList list = ExpressionUtil.toList(operand, ExpressionUtil.LIST);
            Object[] values = new Object[list.size()];
            for (int i = 0; i < values.length; i++)
                values[i] = list.get(i);
            return values;
        }
        if (kind == PREFIX && operand instanceof String) {
            String pattern = (String) operand;
            int end = pattern.length();
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                if (c == '%' || c == '_') {
                    end = i;
                    break;
                }
            }
            try {
                return encoding == null ? pattern.substring(0, end).getBytes()
                        : pattern.substring(0, end).getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
                return pattern.substring(0, end).getBytes();
            }
        }
        return operand;
    }
}

package com.valsalia.expr;

/**
 * A node of an expression as the parser builds it: its kind (an operator code, -2 for a list,
 * CALL for a named function, NAMED for a named value) and its operands. Binary operators, set operations on queries and
 * the functions the grammar names (CAST, TRIM and the one-, two- and three-argument functions)
 * all take this form.
 */
public class ExprNode {
    /** The kind of a call of the function named by name. */
    public static final int CALL = 1201;
    /** The kind of a value given under the name name. */
    public static final int NAMED = 0;

    public int kind;
    public Object[] operands;
    /** The function's or the value's name, for a CALL or NAMED node. */
    public String name;

    public ExprNode(int kind, Object[] operands) {
        this.kind = kind;
        this.operands = operands;
    }

    public ExprNode(Object left, int kind, Object right) {
        this(kind, new Object[] {left, right});
    }

    /**
     * Adds right under the operator op: one more operand where op is this node's kind, else this
     * node's content becomes the left operand of op.
     */
    public void append(int op, Object right) {
        if (op == kind) {
            Object[] more = new Object[operands.length + 1];
            System.arraycopy(operands, 0, more, 0, operands.length);
            more[operands.length] = right;
            operands = more;
        } else {
            ExprNode left = new ExprNode(kind, operands);
            left.name = name;
            kind = op;
            operands = new Object[] {left, right};
            name = null;
        }
    }

    private static ExprNode call(String name, Object[] arguments) {
        ExprNode node = new ExprNode(CALL, arguments);
        node.name = name;
        return node;
    }

    public static ExprNode createBinaryFunction(String name, Object first, Object second) {
        return call(name, new Object[] {first, second});
    }

    public static ExprNode createTernaryFunction(String name, Object first, Object second, Object third) {
        return call(name, new Object[] {first, second, third});
    }

    /** A function whose last argument is a word of the grammar (a unit, a format). */
    public static ExprNode createQualifiedFunction(String name, Object first, Object second, String word) {
        return call(name, new Object[] {first, second, word});
    }

    /** CAST(value AS type(precision, scale)), 0 for a size not written. */
    public static ExprNode createCast(Object value, String typeName, int precision, int scale) {
        return call("CAST", new Object[] {value, typeName, Integer.valueOf(precision), Integer.valueOf(scale)});
    }

    /** TRIM(side characters FROM value), side LEADING, TRAILING or BOTH. */
    public static ExprNode createTrim(Object value, String characters, String side) {
        return call("TRIM", new Object[] {value, characters, side});
    }

    /** A value given under a name, as name =&gt; value. */
    public static ExprNode createNamedValue(String name, Object value) {
        ExprNode node = new ExprNode(NAMED, new Object[] {value});
        node.name = name;
        return node;
    }

    /**
     * Sets the property at path (from index from) of the composite value target to value, making
     * the composites on the way where create is set; the value to store in target's place (target
     * itself), or JdbcTypes.INVALID where target holds no such path.
     */
    public static Object setProperty(Object target, Object value, String[] path, int from, boolean create, int mode, String encoding) {
        if (!(target instanceof com.dorlafen.global.CompositeValue)) {
            return com.dorlafen.global.JdbcTypes.INVALID;
        }
        com.dorlafen.global.CompositeValue composite = (com.dorlafen.global.CompositeValue) target;
        if (from == path.length - 1) {
            composite.put(path[from], value);
            return composite;
        }
        Object inner = composite.get(path[from]);
        if (inner == null && create) {
            inner = new com.dorlafen.global.CompositeValue();
        }
        Object set = setProperty(inner, value, path, from + 1, create, mode, encoding);
        if (set == com.dorlafen.global.JdbcTypes.INVALID) {
            return set;
        }
        composite.put(path[from], set);
        return composite;
    }
}

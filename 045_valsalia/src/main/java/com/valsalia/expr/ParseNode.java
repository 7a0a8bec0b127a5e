package com.valsalia.expr;

/**
 * A predicate or call the parser builds on one operand: its kind (the operator code: 1081 IN,
 * 1078 BETWEEN, 1082 a quantified comparison, the LIKE kinds, 1201 a call or subscript, 1101 and
 * 1105 a path), the operand it applies to, its arguments, and the NOT and option flags written
 * with it (null where none was).
 */
public class ParseNode {
    public int kind;
    public Object target;
    public Object args;
    public Boolean not;
    public Boolean flag;

    public ParseNode(int kind, Object target, Object args) {
        this.kind = kind;
        this.target = target;
        this.args = args;
    }

    /** value [NOT] IN list. */
    public static ParseNode create(Object value, Boolean not, Object list) {
        ParseNode node = new ParseNode(1081, value, list);
        node.not = not;
        return node;
    }

    /** value LIKE pattern (kind the LIKE operator's), with its escape character and flag. */
    public static ParseNode create(int kind, Object value, Object pattern, Character escape, Boolean flag) {
        ParseNode node = new ParseNode(kind, value, new Object[] {pattern, escape});
        node.flag = flag;
        return node;
    }

    /** value [NOT] BETWEEN low AND high, with the form's flag. */
    public static ParseNode create(Object value, Boolean not, Object low, Object high, Boolean flag) {
        ParseNode node = new ParseNode(1078, value, new Object[] {low, high});
        node.not = not;
        node.flag = flag;
        return node;
    }
}

package com.valsalia.sql;

/**
 * One key of an index as CREATE INDEX gives it: its name (and name length), the expression or the
 * column references it indexes with their directions, its modifier, and its option flags.
 */
public class IndexColumn {
    /** The key's name, as written. */
    public Object name;
    /** The name's length given with it, 0 for none. */
    public int nameLength;
    /** The expression's text, as written. */
    public String expressionText;
    /** The modifier's text, as written, or null. */
    public String modifierText;
    /** Descending flag of each column the key covers. */
    public boolean[] descending;
    /** Option flags: 1 always, 2 and 4 for the optional keywords given. */
    public int flags;
    private Object expression;
    private Object modifier;
    private Object owner;

    public void setName(Object name) {
        this.name = name;
    }

    /** The indexed expression: a column reference, an expression, or the references of a compound key. */
    public Object getExpression() {
        return expression;
    }

    public void setExpression(Object expression) {
        this.expression = expression;
    }

    public Object getModifier() {
        return modifier;
    }

    public void setModifier(Object modifier) {
        this.modifier = modifier;
    }

    /** What the key's columns belong to; keys of one owner can be joined into a compound key. */
    public Object getOwner() {
        return owner;
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    /** Takes every setting of other. */
    public void copyFrom(IndexColumn other) {
        name = other.name;
        nameLength = other.nameLength;
        expressionText = other.expressionText;
        modifierText = other.modifierText;
        descending = other.descending;
        flags = other.flags;
        expression = other.expression;
        modifier = other.modifier;
        owner = other.owner;
    }
}

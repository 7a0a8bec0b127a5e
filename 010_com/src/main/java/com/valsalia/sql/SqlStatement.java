package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * A node that the SQL parser builds: a statement or a part of one. TYPE tells its kind (65 a
 * query); the target is what the node stands for.
 */
abstract class SqlStatement {
    /** The node's name, as a column or parameter names it. */
    protected String name;
    /** The node's kind. */
    protected int type;
    /** A value attached to the node: the prefix of a statement, the flag of a parameter. */
    protected Object value;
    /** The text that ended the statement (";"), and the statement's own SQL text. */
    protected String terminator;
    protected String sqlText;
    /** Where the node starts in the SQL text, as the tokens emitTo adds report it. */
    protected int position;
    /** The statements nested in this one, and the subqueries it uses. */
    protected SqlNode[] nodes;
    protected SubqueryResult[] subqueries;

    /** What the node stands for. */
    protected abstract Object getTarget();

    /**
     * Adds to LIST the tokens ({statement, object type, object, position}) of the statements
     * nested in this one, in order; a statement adds its own tokens after these.
     */
    protected void emitTo(ObjectArrayList list) {
        if (nodes != null) {
            for (int i = 0; i < nodes.length; i++) {
                nodes[i].write(list);
            }
        }
    }

    @Override
    public String toString() {
        return sqlText != null ? sqlText : String.valueOf(getTarget());
    }
}

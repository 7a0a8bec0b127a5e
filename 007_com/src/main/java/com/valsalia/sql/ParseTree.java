package com.valsalia.sql;

import com.dorlafen.global.ExprList;

/**
 * What the SQL parser gives for one text: its commands in order, the number of parameters they
 * use and the statement kind (0 for a plain query).
 */
class ParseTree {
    /** The commands, one per statement of the text. */
    protected final ExprList commands = new ExprList();
    protected final ExprList children = commands;
    protected final ExprList clauses = commands;
    protected final Statements root = new Statements();
    protected final Statements statement = root;
    /** How many parameters ('?') the text holds. */
    protected int count;
    /** The number the next named parameter gets. */
    protected int nextParamIndex;
    protected int kind;

    /** The command list as the parser fills it and the prepared statement reads it. */
    final class Statements {
        void setStatement(SqlCommand command) {
            commands.add(command);
        }

        int getColumnCount() {
            return commands.size();
        }

        void fillColumns(SqlCommand[] target) {
            commands.copyInto(target);
        }
    }
}

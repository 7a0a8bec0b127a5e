/*
 * Cursor-based command that subclasses complete with a visitor hook, a value getter and an apply
 * step over where indexes and selected columns.
 */
package com.valsalia.sql;

import java.sql.SQLException;

abstract class ExecutableCommand extends SequenceCursor {


    protected ExecutableCommand(boolean spHint, int updateCount) {
        super(spHint, updateCount);
    }

    protected abstract void process(CommandVisitor value);

    protected abstract Object getValue() throws SQLException;

    protected abstract int apply(Object whereIndexes, AbstractExpression selectedColumns) throws SQLException;


}

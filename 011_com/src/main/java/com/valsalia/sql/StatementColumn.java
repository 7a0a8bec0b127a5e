package com.valsalia.sql;

import com.dorlafen.expression.Expression;
import com.dorlafen.sql.AbstractColumn;

/**
 * A column a statement reads from a table: an expression over the owner's current row.
 */
public abstract class StatementColumn extends AbstractColumn implements ColumnSource, Expression {
    /** The format version of the table the column belongs to. */
    public int flags;
}

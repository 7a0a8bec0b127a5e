package com.valsalia.sql;

import com.valsalia.expr.Operand;

/**
 * CREATE [OR REPLACE] [TEMPORARY] VIEW: the view's name and, in sql (SqlStatement), the statement
 * kept as its definition.
 */
public class SubqueryNode extends SqlStatement {
    /** The view's name (it hides SqlStatement.name, the statement's name as the parser gives it). */
    public Operand name;
    /** A temporary view lives only in this connection; others are kept in the views file. */
    public boolean temporary;
    /** OR REPLACE was given: an existing view of the name is replaced. */
    public boolean replace;
}

package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A parsed SQL statement: its command code, its alias and the SQL text it was parsed from.
 * appendTo lists what the statement touches, one Object[] {command, object kind, object, SQL
 * text} a row, for the INFORMATION_PARSER tables; each statement adds its own rows.
 *
 * subqueries are the sub-queries SqlParseActions registered in its scope, nodes the TreeNodes of
 * that scope, as SelectBuilder reads them by index.
 */
abstract class AbstractWriter {
    protected int commandType;
    protected String alias;
    protected String text;
    protected ExprNode[] subqueries;
    protected TreeNode[] nodes;

    protected void appendTo(ObjectArrayList list) {
    }
}

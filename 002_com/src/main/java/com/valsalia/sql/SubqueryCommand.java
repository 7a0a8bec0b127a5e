package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

/**
 * A subquery of a statement, run as a command of its own (command type 12): the SELECT it holds.
 */
class SubqueryCommand extends BaseSqlCommand {
    protected SelectCommand select;

    protected SubqueryCommand(SelectCommand select) {
        this.commandType = 12;
        this.select = select;
        this.sqlText = select.sqlText;
    }

    /** The objects the subquery touches are its SELECT's. */
    protected void writeSql(ObjectList list) {
        select.writeSql(list);
    }

    /** The subqueries registered at one level of the parse, or null when there are none. */
    protected static SubqueryCommand[] collect(ObjectList commands) {
        if (commands == null || commands.size() == 0)
            return null;
        SubqueryCommand[] result = new SubqueryCommand[commands.size()];
        commands.copyInto(result);
        return result;
    }

    /** The subqueries held so far followed by those of another level. */
    protected static SubqueryCommand[] merge(SubqueryCommand[] held, ObjectList commands) {
        SubqueryCommand[] more = collect(commands);
        if (held == null)
            return more;
        if (more == null)
            return held;
        SubqueryCommand[] result = new SubqueryCommand[held.length + more.length];
        System.arraycopy(held, 0, result, 0, held.length);
        System.arraycopy(more, 0, result, held.length, more.length);
        return result;
    }
}

package com.valsalia.sql;

import com.dorlafen.global.ExprList;

/**
 * A SET statement (command type 79): the assignments it lists, each an Object[] of variable and
 * value, which CursorUtil.setVariables runs. Written from the parser's and CursorUtil's calls.
 */
class TableRef extends SqlCommand {
    protected ExprList assignments;

    protected TableRef(ExprList assignments) {
        this.type = 79;
        this.assignments = assignments;
    }

    protected Object getTarget() {
        return assignments;
    }
}

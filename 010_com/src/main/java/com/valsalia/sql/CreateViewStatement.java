package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.parser.Symbol;

/**
 * CREATE [OR REPLACE] [TEMPORARY] VIEW name [(columns)] AS select. The connection keeps the
 * statement's own text (sqlText) as the view's definition and the view's name as the owner.
 */
class CreateViewStatement extends ObjectBase {
    /** Set by the start keyword's code: bit 1 for OR REPLACE, bit 2 for TEMPORARY. */
    protected boolean orReplace;
    protected boolean temporary;
    protected ObjectArrayList columns;
    protected SelectIntoOutfile body;

    protected CreateViewStatement(Symbol keyword, StatementInfo view, ObjectArrayList columns, SelectIntoOutfile body) {
        super(3, view);
        this.orReplace = (keyword.type & 1) != 0;
        this.temporary = (keyword.type & 2) != 0;
        this.columns = columns;
        this.body = body;
    }
}

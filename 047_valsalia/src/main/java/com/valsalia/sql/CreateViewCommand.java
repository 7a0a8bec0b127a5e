package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * CREATE VIEW as AbstractConnection runs (type 3), keeps and lists it: the view's name, the whole
 * statement's text (what the view file holds), whether the view is kept in memory only, and
 * whether it replaces one of that name.
 */
class CreateViewCommand extends SqlCommand {
    protected TableName target;
    protected String sql;
    protected boolean inMemory;
    protected boolean replace;

    protected CreateViewCommand(TableName target, String sql, boolean inMemory, boolean replace) {
        commandType = 3;
        this.target = target;
        this.sql = sql;
        this.inMemory = inMemory;
        this.replace = replace;
    }
}

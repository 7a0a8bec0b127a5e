package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableName;

/**
 * An ALTER of a table by a definition and its items (AbstractConnection.alterObject), as
 * AbstractConnection runs it (type 20).
 */
class AlterObjectCommand extends SqlCommand {
    protected Boolean option;
    protected TableName target;
    protected String definition;
    protected ObjectArrayList items;

    protected AlterObjectCommand(Boolean option, TableName target, String definition, ObjectArrayList items) {
        commandType = 20;
        this.option = option;
        this.target = target;
        this.definition = definition;
        this.items = items;
    }
}

package com.valsalia.sql;

import com.valsalia.aggregate.ParameterValue;
import com.valsalia.collect.ObjectList;

/** A schema statement over a list of items, with an optional quoted value. */
class SchemaListCommand extends BaseSqlCommand {
    protected ParameterValue quoted;
    protected String schemaName;
    protected ObjectList items;

    protected SchemaListCommand(ParameterValue quoted, String schemaName, ObjectList items) {
        this.quoted = quoted;
        this.schemaName = schemaName;
        this.items = items;
    }
}

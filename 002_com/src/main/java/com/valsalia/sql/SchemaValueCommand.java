package com.valsalia.sql;

import com.valsalia.aggregate.ParameterValue;

/** A schema statement: the schema's name, the create flag and an optional value. */
class SchemaValueCommand extends BaseSqlCommand {
    protected String schemaName;
    protected Boolean forCreate;
    protected ParameterValue value;

    protected SchemaValueCommand(String schemaName, Boolean forCreate, ParameterValue value) {
        this.schemaName = schemaName;
        this.forCreate = forCreate;
        this.value = value;
    }
}

package com.valsalia.sql;

import com.valsalia.global.Options;
import com.valsalia.sql.common.ColumnName;

/**
 * Holds a schema reference and options for a statement whose type code is always 9.
 */
class ParamHolder extends AbstractStatement
{
    protected ColumnName schema;
    protected Options options;
    protected ParamHolder(ColumnName schema, Options options)
    {
        type = 9;
        this.schema = schema;
        this.options = options;
    }
}

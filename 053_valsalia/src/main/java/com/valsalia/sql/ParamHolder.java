/*
 * Statement node of type 9 that carries a schema reference and an integer-keyed option map
 * supplied by the caller.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.sql.common.ColumnName;

class ParamHolder extends AbstractStatement
{
    protected ColumnName schema;
    protected IntHashMap options;
    protected ParamHolder(ColumnName schema, IntHashMap options)
    {
        type = 9;
        this.schema = schema;
        this.options = options;
    }
}

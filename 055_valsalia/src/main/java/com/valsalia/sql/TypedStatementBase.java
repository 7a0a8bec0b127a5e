/*
 * Clause node with kind 63. It stores a table description and the given list unchanged, and
 * flattens the values operand with ExprOperators.flattenOperands and 58.
 */
package com.valsalia.sql;

import com.valsalia.cache.ExprOperators;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableInfo;

class TypedStatementBase extends Clause {

    protected TableInfo valueType;
    protected ObjectArrayList metaInfo;
    protected ObjectArrayList defaultValue;

    protected TypedStatementBase(TableInfo tableName, ObjectArrayList ds, Object values) {
        kind = 63;

        valueType = tableName;
        metaInfo = ds;
        defaultValue = ExprOperators.flattenOperands(values, 58);
    }
}

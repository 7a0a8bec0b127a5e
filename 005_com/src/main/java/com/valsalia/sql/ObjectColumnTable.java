/*
 * A node built with node code 72 that flattens the given values once, at construction, into the
 * list kept in convertedValue.
 */
package com.valsalia.sql;

import com.dorlafen.global.QualifiedName;
import com.valsalia.value.ExpressionOps;

class ObjectColumnTable extends NodeValue {

    protected com.dorlafen.global.ObjectList convertedValue;

    protected ObjectColumnTable(QualifiedName table, Object values) {
        super(72, table);
        convertedValue = ExpressionOps.flattenOperands(values, 1042);
    }

}

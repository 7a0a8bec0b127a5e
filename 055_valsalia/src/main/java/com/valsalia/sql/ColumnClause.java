/*
 * Clause with kind code 134 that pairs a table with an ObjectArrayList of values, stored as given.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.TableInfo;

class ColumnClause extends Clause {

    protected TableInfo table;
    protected ObjectArrayList values;

    protected ColumnClause(TableInfo table, ObjectArrayList values) {
        super();
        kind = 134;
        this.table = table;
        this.values = values;
    }

}

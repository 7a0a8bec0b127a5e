/*
 * Clause node that sets kind to 107 and keeps the given table description and IntHashMap.
 */
package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.sql.common.TableInfo;

class AggregateTypeBase extends Clause {

    protected TableInfo typeInfo;
    protected IntHashMap source;

    protected AggregateTypeBase(TableInfo view, IntHashMap source) {
        kind = 107;
        this.typeInfo = view;
        this.source = source;
    }
}

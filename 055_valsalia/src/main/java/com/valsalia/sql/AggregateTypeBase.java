package com.valsalia.sql;

import com.valsalia.global.SourceSpec;
import com.valsalia.sql.common.TableInfo;

class AggregateTypeBase extends Clause {

    protected TableInfo typeInfo;
    protected SourceSpec source;

    protected AggregateTypeBase(TableInfo view, SourceSpec source) {
        // Only stores its two arguments; the kind code tags this clause type.
        kind = 107;
        this.typeInfo = view;
        this.source = source;
    }
}

package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * A query that writes its own SQL into a list of parts, as UnionQuery joins them.
 */
interface SqlSource {
    void appendSql(ObjectArrayList sql);
}

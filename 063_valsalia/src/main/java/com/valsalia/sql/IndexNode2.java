package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

class IndexNode2 {
    protected QueryBlock source;
    protected IndexNode2[] children;

    protected IndexNode2(QueryBlock leaf) {
        this.source = leaf;
    }

    /**
     * Returns null, not an empty array, when values is null or empty.
     */
    protected static IndexNode2[] fromList(ObjectArrayList values) {
        IndexNode2[] result = null;
        if (values != null && values.size() > 0) {
            result = new IndexNode2[values.size()];
            values.loadFrom(result);
        }
        return result;
    }

    /**
     * New values come first, then existing. With no new values, existing is returned unchanged,
     * even if it is null.
     */
    protected static IndexNode2[] concatList(IndexNode2[] existing, ObjectArrayList values) {
        if (values != null && values.size() != 0) {
            if (existing == null) {
                return fromList(values);
            }
            IndexNode2[] combined = new IndexNode2[existing.length + values.size()];
            values.loadFrom(combined);
            System.arraycopy(existing, 0, combined, values.size(), existing.length);
            return combined;
        }
        return existing;
    }
}

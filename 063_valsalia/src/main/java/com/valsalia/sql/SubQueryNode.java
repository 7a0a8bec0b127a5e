/*
 * Node pairing a QueryBlock with child nodes, plus static helpers that turn an ObjectArrayList of
 * nodes into arrays.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

class SubQueryNode {
    protected QueryBlock source;
    protected SubQueryNode[] children;

    protected SubQueryNode(QueryBlock leaf) {
        this.source = leaf;
    }

    /**
     * Returns null rather than an empty array when values is null or empty.
     */
    protected static SubQueryNode[] fromList(ObjectArrayList values) {
        SubQueryNode[] result = null;
        if (values != null && values.size() > 0) {
            result = new SubQueryNode[values.size()];
            values.loadFrom(result);
        }
        return result;
    }

    /**
     * New values come first and existing entries after them: existing [a, b] with values [c] gives
     * [c, a, b]. With no new values existing returns as is; with no existing array the result is
     * fromList(values).
     */
    protected static SubQueryNode[] concatList(SubQueryNode[] existing, ObjectArrayList values) {
        if (values != null && values.size() != 0) {
            if (existing == null) {
                return fromList(values);
            }
            SubQueryNode[] combined = new SubQueryNode[existing.length + values.size()];
            values.loadFrom(combined);
            System.arraycopy(existing, 0, combined, values.size(), existing.length);
            return combined;
        }
        return existing;
    }
}

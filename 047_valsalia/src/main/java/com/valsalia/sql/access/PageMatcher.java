package com.valsalia.sql.access;

import com.valsalia.sql.Cursor;

/**
 * Whether an index search can find rows for a condition (AccessTable.matchesCursor, before the
 * index is read): not when a value the condition gives is null, or a range or list of values has
 * none but nulls, as a comparison with null matches no row. Written from AccessTable.
 */
class PageMatcher {
    private PageMatcher() {
    }

    static boolean matches(Cursor cursor, TableDefinition table, ParameterSet set, String charset) {
        for (int i = 0; i < cursor.labels.length; i++) {
            Object value = cursor.labels[i];
            if (value == null)
                return false;
            if (value instanceof Object[]) {
                boolean any = false;
                for (Object part : (Object[]) value)
                    any |= part != null;
                if (!any)
                    return false;
            }
        }
        return true;
    }
}

package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

/**
 * A subquery as the parser closes it: its SQL text and those of the subqueries inside it.
 */
public class IndexSpec {
    public final String text;
    public IndexSpec[] subquerySpecs;

    public IndexSpec(String text) {
        this.text = text;
    }

    /** The subqueries of a list, in order. */
    public static IndexSpec[] collect(ObjectList specs) {
        IndexSpec[] array = new IndexSpec[specs.size()];
        specs.toArray(array);
        return array;
    }
}

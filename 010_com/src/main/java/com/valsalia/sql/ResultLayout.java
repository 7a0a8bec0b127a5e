package com.valsalia.sql;

/**
 * The row layout a prepared query hands to its cached result (PreparedResult.parameters): the
 * order of the selected columns, and the sort keys with the positions they sort by, which are
 * null when the result keeps no key order.
 */
class ResultLayout {
    /** The selected columns, in result order. */
    protected int[] keyOrder;
    /** The positions the keys sort by; null when no key order is set. */
    protected int[] dirty;
    /** The sort key values. */
    protected Object[] keys;
    /** For each selected column, whether it sorts in descending order. */
    protected boolean[] descending;
    /** Whether rows with equal keys are given once (SELECT DISTINCT). */
    protected boolean unique;
}

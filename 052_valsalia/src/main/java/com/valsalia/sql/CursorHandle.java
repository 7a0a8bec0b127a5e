package com.valsalia.sql;

/**
 * The prepared form of a SELECT, written from its callers: whether its result is read-only,
 * which its metadata reports, the layout of its rows of aggregates (the offsets of its columns in
 * a row, and its aggregates), which a prepared row context reads, and the filter of its WHERE
 * conditions (an IndexFilter, as a DELETE's TempResult holds), whose first condition the pivot
 * statement reads.
 */
class CursorHandle extends ResourceHolder {
    protected boolean dataFlag;

    protected com.valsalia.expr.AggregateGroup rowCursor;

    protected IndexFilter filter;

    /** The TOP limits its result set's cursor takes (RowCursor.limits), or null. */
    protected int[] limits;
}

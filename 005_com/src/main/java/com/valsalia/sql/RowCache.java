/*
 * Holds parallel arrays about cached rows: the main values, nullFlags and ranks; a pending group;
 * and a sorted group indexed through slots. compact moves rows whose values match the slot entries
 * to the front through shiftRows and copies their flags. It also drops pending positions whose
 * values already appear, clears cachedResult while any pending position remains, and copies sorted
 * flags into the pending group when every slot value is found there. All arrays start null.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.valsalia.value.ExpressionOps;

class RowCache {
    protected int indexes[];
    protected Object values[];
    protected boolean nullFlags[];
    protected int ranks[];
    protected int pendingPositions[];
    protected Object pendingValues[];
    protected boolean pendingFlags[];
    protected int orders[];
    protected int sortedPositions[];
    protected Object sortedValues[];
    protected boolean sortedFlags[];
    protected int positions[];
    protected int slots[];
    protected Boolean cachedResult;

    protected RowCache() {
        indexes = null;
        values = null;
        nullFlags = null;
        ranks = null;
        pendingPositions = null;
        pendingValues = null;
        pendingFlags = null;
        orders = null;
        sortedPositions = null;
        sortedValues = null;
        sortedFlags = null;
        positions = null;
        slots = null;
    }

    /**
     * values must be non-null when pendingPositions is set together with slots or sortedPositions,
     * since moved is null otherwise.
     */
    protected final void compact() {
        // start stays 0, so slot values are searched for and moved from the first row onward.
        int start = 0;
        boolean moved[] = values == null ? null : new boolean[values.length];
        if (slots != null && pendingPositions != null) {
            int hits[] = new int[slots.length];
            int matched;
            for (matched = 0; matched < hits.length; matched++) {
                hits[matched] = ExpressionOps.indexOf(values, sortedValues[slots[matched]], start);
                if (hits[matched] < 0)
                    break;
            }

            // all slot values were found: take over their flags and move them to the front
            if (matched == hits.length) {
                int next;
                for (next = 0; next < hits.length; next++) {
                    nullFlags[hits[next]] = sortedFlags[slots[next]];
                    moved[hits[next]] = true;
                }

                // moved marks the rows taken over, and the pending pass below keeps their
                // positions.
                shiftRows(values, nullFlags, ranks, moved, hits, start);
                next = start + hits.length;
                slots = null;
            }
        }
        // Walks backwards so that removals do not shift entries not yet visited. It drops each
        // pending position whose row was not moved and whose value also appears in pendingValues;
        // an emptied list becomes null.
        if (sortedPositions != null && pendingPositions != null) {
            for (int p = pendingPositions.length - 1; p >= 0; p--)
                if (!moved[pendingPositions[p]] && ExpressionOps.indexOf(pendingValues, values[pendingPositions[p]], 0) >= 0)
                    pendingPositions = ArrayUtil.removeAt(pendingPositions, p);

            if (pendingPositions.length == 0)
                pendingPositions = null;
        }
        // Any pending position that remains invalidates cachedResult.
        if (pendingPositions != null)
            cachedResult = null;
        // With no pending positions left, slot values are matched against pendingValues in order,
        // each search starting after the previous hit. sortedFlags are copied across only when
        // every slot value is found; otherwise slots is kept.
        if (sortedPositions != null && slots != null && pendingPositions == null) {
            int pendingHits[] = new int[slots.length];
            int from = 0;
            int matchedPending;
            for (matchedPending = 0; matchedPending < pendingHits.length; matchedPending++) {
                pendingHits[matchedPending] = ExpressionOps.indexOf(pendingValues, sortedValues[slots[matchedPending]], from);
                if (pendingHits[matchedPending] < 0)
                    break;
                from = pendingHits[matchedPending] + 1;
            }

            if (matchedPending == pendingHits.length) {
                for (int n = 0; n < pendingHits.length; n++)
                    pendingFlags[pendingHits[n]] = sortedFlags[slots[n]];

                slots = null;
            }
        }
    }

    // Reorders the parallel arrays from index start so that the given positions come first.
    private static void shiftRows(Object values[], boolean nullFlags[], int ranks[], boolean moved[], int front[],
                                  int start) {
        // front holds absolute row indexes, and count is the number of rows from start to the end.
        int count = values.length - start;
        // Fewer than two rows from start need no reordering.
        if (count > 1) {
            // Copies from start are taken first because the loop at the end overwrites the arrays
            // in place.
            Object valuesCopy[] = (Object[])ArrayUtil.copyRange((Object) values, start, count, count);
            boolean nullFlagsCopy[] = (boolean[])ArrayUtil.copyRange((Object) nullFlags, start, count, count);
            int ranksCopy[] = (int[])ArrayUtil.copyRange((Object) ranks, start, count, count);
            boolean movedCopy[] = (boolean[])ArrayUtil.copyRange((Object) moved, start, count, count);
            // order gets count entries, which the next loop resets to start, start + 1, and so on.
            int order[] = (int[])ArrayUtil.copyRange((Object) front, 0, front.length, count);
            for (int slot = 0; slot < order.length; slot++)
                order[slot] = start + slot;

            // Example: start=0, four rows, front={2}: the order becomes 2,0,1,3, and the other rows keep
            // ascending order.
            for (int p = 0; p < front.length; p++) {
                // The search for front[p] begins at p, so entries already placed stay put, and the
                // found entry is swapped into slot p.
                int found = ArrayUtil.indexOf(order, p, order.length, front[p]);
                if (found != p) {
                    order[found] = order[p];
                    order[p] = front[p];
                }
            }

            // The rows displaced behind the front block are sorted back into ascending order.
            ArrayUtil.sort(order, front.length, order.length - front.length);
            // Only slots whose source row differs are rewritten, and each reads from the copies.
            for (int slot = 0; slot < order.length; slot++)
                if (start + slot != order[slot]) {
                    values[start + slot] = valuesCopy[order[slot] - start];
                    nullFlags[start + slot] = nullFlagsCopy[order[slot] - start];
                    ranks[start + slot] = ranksCopy[order[slot] - start];
                    moved[start + slot] = movedCopy[order[slot] - start];
                }

        }
    }
}

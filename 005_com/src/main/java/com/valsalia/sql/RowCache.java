package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.valsalia.value.ExpressionOps;

/**
 * Parallel arrays of values, null flags and ranks, plus pending and sorted copies that compact
 * merges back into them.
 */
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
     * since aflag is null otherwise.
     */
    protected final void compact() {
        int i = 0;
        boolean aflag[] = values == null ? null : new boolean[values.length];
        // Every slot value must be found in values; a single miss leaves values and slots
        // untouched.
        if (slots != null && pendingPositions != null) {
            int ai[] = new int[slots.length];
            int j;
            for (j = 0; j < ai.length; j++) {
                ai[j] = ExpressionOps.indexOf(values, sortedValues[slots[j]], i);
                if (ai[j] < 0)
                    break;
            }

            // all slot values were found: take over their flags and move them to the front
            if (j == ai.length) {
                int k;
                for (k = 0; k < ai.length; k++) {
                    nullFlags[ai[k]] = sortedFlags[slots[k]];
                    aflag[ai[k]] = true;
                }

                shiftRows(values, nullFlags, ranks, aflag, ai, i);
                k = i + ai.length;
                slots = null;
            }
        }
        if (sortedPositions != null && pendingPositions != null) {
            // Drops pending positions that were not just moved and whose value already appears in
            // pendingValues; an emptied list becomes null.
            for (int l = pendingPositions.length - 1; l >= 0; l--)
                if (!aflag[pendingPositions[l]] && ExpressionOps.indexOf(pendingValues, values[pendingPositions[l]], 0) >= 0)
                    pendingPositions = ArrayUtil.removeAt(pendingPositions, l);

            if (pendingPositions.length == 0)
                pendingPositions = null;
        }
        // Any pending position that remains invalidates the cached result.
        if (pendingPositions != null)
            cachedResult = null;
        if (sortedPositions != null && slots != null && pendingPositions == null) {
            int ai1[] = new int[slots.length];
            int i1 = 0;
            int i2;
            // Each search starts after the previous hit, so slot values must appear in
            // pendingValues in the same order.
            for (i2 = 0; i2 < ai1.length; i2++) {
                ai1[i2] = ExpressionOps.indexOf(pendingValues, sortedValues[slots[i2]], i1);
                if (ai1[i2] < 0)
                    break;
                i1 = ai1[i2] + 1;
            }

            if (i2 == ai1.length) {
                for (int j1 = 0; j1 < ai1.length; j1++)
                    pendingFlags[ai1[j1]] = sortedFlags[slots[j1]];

                slots = null;
            }
        }
    }

    // Reorders the parallel arrays from index i so that the given positions come first.
    private static void shiftRows(Object aobj[], boolean aflag[], int ai[], boolean aflag1[], int ai1[],
                                  int i) {
        int j = aobj.length - i;
        // Fewer than two rows from i need no reordering.
        if (j > 1) {
            Object aobj1[] = (Object[])ArrayUtil.copyRange((Object) aobj, i, j, j);
            boolean aflag2[] = (boolean[])ArrayUtil.copyRange((Object) aflag, i, j, j);
            int ai2[] = (int[])ArrayUtil.copyRange((Object) ai, i, j, j);
            boolean aflag3[] = (boolean[])ArrayUtil.copyRange((Object) aflag1, i, j, j);
            int ai3[] = (int[])ArrayUtil.copyRange((Object) ai1, 0, ai1.length, j);
            for (int k = 0; k < ai3.length; k++)
                ai3[k] = i + k;

            // Example: i=0, four rows, ai1={2}: the order becomes 2,0,1,3, and the other rows keep
            // ascending order.
            for (int l = 0; l < ai1.length; l++) {
                int i1 = ArrayUtil.indexOf(ai3, l, ai3.length, ai1[l]);
                if (i1 != l) {
                    ai3[i1] = ai3[l];
                    ai3[l] = ai1[l];
                }
            }

            ArrayUtil.sort(ai3, ai1.length, ai3.length - ai1.length);
            // Only positions whose source changed are rewritten, from the copies taken first.
            for (int j1 = 0; j1 < ai3.length; j1++)
                if (i + j1 != ai3[j1]) {
                    aobj[i + j1] = aobj1[ai3[j1] - i];
                    aflag[i + j1] = aflag2[ai3[j1] - i];
                    ai[i + j1] = ai2[ai3[j1] - i];
                    aflag1[i + j1] = aflag3[ai3[j1] - i];
                }

        }
    }
}

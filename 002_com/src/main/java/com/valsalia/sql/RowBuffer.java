/*
 * Holds parallel arrays of keys, flags and positions that compactIndex() reconciles. The method
 * finds the pending values in keyValues, copies their flags there, and uses shiftTail() to move
 * the found keys to the front. It then drops matches already present in lookupKeys. If none
 * remain, it applies the pending flags to lookupKeys instead. keyFlags and sortPositions must be
 * at least as long as keyValues, since shiftTail() writes them at every key position.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.collect.ArrayOps;

class RowBuffer {

    protected int[] sortOrder = null, sortPositions = null;

    protected Object[] keyValues = null;

    protected boolean[] keyFlags = null;

    protected int[] matchIndex = null;

    protected Object[] lookupKeys = null;

    protected boolean[] lookupFlags = null;

    protected int[] sourceIndex = null;

    protected int[] nextIndex = null;

    protected Object[] valueArray = null;

    protected boolean[] valueFlags = null;

    protected int[] slotIndex = null;

    protected int[] pendingIndex = null;

    protected Boolean cachedResult;

    /**
     * Applies the pending value flags to the matching keys and drops the
     * matches that the lookup keys already cover.
     */
    protected final void compactIndex() {
        int start = 0;

        // lookupStack marks the key positions whose flag came from a pending value. The second
        // block keeps those matches even when lookupKeys holds the same key.
        boolean[] lookupStack = null;
        if (keyValues != null)
            lookupStack = new boolean[keyValues.length];

        if (pendingIndex != null && (matchIndex != null)) {

            int[] offsets = new int[pendingIndex.length];
            int findAt = 0;
            int i, j;
            // Each search starts at findAt, which stays 0 throughout this loop.
            for (i = 0; i < offsets.length; i++) {
                offsets[i] = ExprUtil.indexOf(
                    keyValues,
                    valueArray[pendingIndex[i]],
                    findAt);
                if (offsets[i] < 0)
                    break;
            }
            // Flags are copied only if every pending value was found. A single miss leaves the
            // keys, flags and pendingIndex unchanged.
            if (i == offsets.length) {
                for (j = 0; j < offsets.length; j++) {
                    keyFlags[offsets[j]] = valueFlags[pendingIndex[j]];
                    lookupStack[offsets[j]] = true;
                }
                shiftTail(keyValues, keyFlags, sortPositions, lookupStack, offsets, start);
                findAt = start + offsets.length;
                pendingIndex = null;
            }
        }
        if (nextIndex != null && (matchIndex != null)) {
        	int x;
            // Iterates from the end, so removing entry x leaves the lower entries still to be
            // checked in place.
            for (x = matchIndex.length - 1; x >= 0; x--) {
                if (!lookupStack[matchIndex[x]]
                         && ExprUtil.indexOf(lookupKeys,
                             keyValues[matchIndex[x]], 0) >= 0) {
                    matchIndex = ArrayOps.remove(matchIndex, x);
                }
            }
            if (matchIndex.length == 0)
                matchIndex = null;
        }
        // Any remaining match clears cachedResult, so a cached value survives only when matchIndex
        // ends up null.
        if (matchIndex != null)
            cachedResult = null;

        // Runs only when pendingIndex was not consumed above and no matches remain. lookupAt moves
        // past each hit, so the pending values must appear in lookupKeys in order: [b,c] is found
        // in [a,b,c], but [c,b] is not.
        if (nextIndex != null && (pendingIndex != null) && matchIndex == null) {
            int[] stack = new int[pendingIndex.length];
            int i, j;
            int lookupAt = 0;
            for (i = 0; i < stack.length; i++) {
                stack[i] = ExprUtil.indexOf(lookupKeys,
                    valueArray[pendingIndex[i]], lookupAt);
                if (stack[i] < 0)
                    break;
                lookupAt = stack[i] + 1;
            }
            if (i == stack.length) {
                for (j = 0; j < stack.length; j++)
                    lookupFlags[stack[j]] = valueFlags[pendingIndex[j]];
                pendingIndex = null;
            }
        }
    }

    /*
     * Reorders the parallel arrays from start on, so that the entries at
     * offsets come first in that order and the rest follow in ascending
     * position.
     */
    private static void shiftTail(Object[] keys, boolean[] fg, int[] subs,
            boolean[] stack, int[] offsets, int start) {
        // count spans the positions from start to the end. With fewer than two, there is nothing
        // to reorder.
        int count = keys.length - start;

        if (count > 1) {
            Object[] tail = (Object[]) ArrayOps.resize(keys, start, count,
                    count);
            boolean[] flags = (boolean[]) ArrayOps.resize(fg, start, count,
                    count);
            int[] sub = ArrayOps.resize(subs, start, count, count);
            boolean[] flags2 = (boolean[]) ArrayOps.resize(stack, start,
                    count, count);
            int[] sorted = ArrayOps.resize(offsets, 0, offsets.length,
                    count);

            // filling with the current positions start, start+1, ...
            for (int k = 0; k < sorted.length; k++) {
                sorted[k] = start + k;
            }

            // move each wanted position to the front, in the order of offsets
            for (int i = 0; i < offsets.length; i++) {
                // Each search begins at i, so positions already placed at the front are not found
                // again. Example: start 0, five keys and offsets [3,1] turn sorted from 0,1,2,3,4
                // into 3,1,2,0,4. The tail is then sorted to 0,2,4, and the keys become
                // k3,k1,k0,k2,k4.
                int j = ArrayOps.indexOf(sorted, i, sorted.length, offsets[i]);

                if (j != i) {
                    sorted[j] = sorted[i];
                    sorted[i] = offsets[i];
                }

            }

            int tailPos = offsets.length;
            int tailLen = sorted.length - tailPos;
            ArrayOps.sort(sorted, tailPos, tailLen);
            // Reads from tail, flags, sub and flags2, which were taken before this loop and are
            // indexed by sorted[i] - start. Positions already in place are skipped.
            for (int i = 0; i < sorted.length; i++) {
                if (start + i != sorted[i]) {
                    keys[start + i] = tail[sorted[i] - start];
                    fg[start + i] = flags[sorted[i] - start];
                    subs[start + i] = sub[sorted[i] - start];
                    stack[start + i] = flags2[sorted[i] - start];
                }
            }

        }
    }
}

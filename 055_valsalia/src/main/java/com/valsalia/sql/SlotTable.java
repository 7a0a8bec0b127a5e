/*
 * Keeps parallel arrays of keys, of pending entries and of slot entries, each with values and
 * flags, and flush copies the flags of ordered slot values onto matching entries. flush first
 * looks up every ordered slot value in keyValues; when all are found it copies their flags, moves
 * the matched keys to the front with compact and clears orderPositions. It then drops pending
 * indexes whose key also appears in pendingValues. Finally, if orderPositions is still set and
 * pendingIndexes is null, it matches the ordered slot values in pendingValues in sequence and
 * copies their flags there.
 */
package com.valsalia.sql;

import com.valsalia.cache.ExprOperators;
import com.valsalia.global.ArrayUtil;

class SlotTable
{
    protected int[] sortKeys = null;

    /**
     * keyValues, keyFlags and valueIndexes are reordered together by compact, so the latter two
     * must be at least as long as keyValues.
     */
    protected Object[] keyValues = null;

    protected boolean[] keyFlags = null;

    protected int[] valueIndexes = null;

    /**
     * Indexes into keyValues; flush removes those whose key also appears in pendingValues and sets
     * the array to null when none remain.
     */
    protected int[] pendingIndexes = null;

    /**
     * pendingValues and pendingFlags are parallel; the last step of flush writes flags here.
     */
    protected Object[] pendingValues = null;

    protected boolean[] pendingFlags = null;

    protected int[] slotIndexes = null;

    protected int[] slotOrder = null;

    protected Object[] slotValues = null;

    protected boolean[] slotFlags = null;

    protected int[] orderIndexes = null;

    /**
     * Positions into slotValues and slotFlags giving the order in which slot values are matched;
     * flush nulls it once a match pass succeeds.
     */
    protected int[] orderPositions = null;

    protected final void flush(boolean scattered)
    {
        // supportIndex stays 0 through the first search, so each slot value is sought from the
        // start of keyValues.
        int supportIndex = 0;
        // Marks keys that received slot flags; the pruning step keeps pending indexes that point
        // at marked keys.
        boolean resortKey[] = this.keyValues == null ? null
                : new boolean[this.keyValues.length];
        if (orderPositions != null && pendingIndexes != null
                && orderPositions != null && pendingIndexes != null)
        {
            int idxKeys[] = new int[orderPositions.length];

            int i;
            for (i = 0; i < idxKeys.length; i++)
            {
                idxKeys[i] = ExprOperators.indexOfValue(keyValues,
                        slotValues[orderPositions[i]], supportIndex);
                // Matching is all or nothing: a miss leaves i below the length, so no flags are
                // copied.
                if (idxKeys[i] < 0)
                    break;
            }
            // 所有值都已找到时合并
            if (i == idxKeys.length)
            {
                // For example orderPositions [1, 0] whose slot values sit at keys 3 and 0 give
                // idxKeys [3, 0]; key 3 gets slotFlags[1], key 0 gets slotFlags[0], and compact
                // brings keys 3 and 0 to the front.
                for (int j = 0; j < idxKeys.length; j++)
                {
                    this.keyFlags[idxKeys[j]] = slotFlags[orderPositions[j]];
                    resortKey[idxKeys[j]] = true;
                }
                compact(keyValues, keyFlags, valueIndexes, resortKey,
                        idxKeys, supportIndex);
                supportIndex += idxKeys.length;
                this.orderPositions = null;
            }
        }
        if (slotOrder != null && slotOrder != null && pendingIndexes != null
                && pendingIndexes != null)
        {
            // Iterating backwards keeps removeAt from shifting indexes still to be checked.
            for (int i = pendingIndexes.length - 1; i >= 0; i--)
            {
                if (!resortKey[pendingIndexes[i]]
                        && ExprOperators.indexOfValue(pendingValues,
                                keyValues[pendingIndexes[i]], 0) >= 0)
                {
                    pendingIndexes = ArrayUtil.removeAt(pendingIndexes, i);
                }
            }
            // Null rather than empty lets the last step run.
            if (pendingIndexes.length == 0)
                pendingIndexes = null;
        }
        // Runs only while orderPositions survived the first step and no pending indexes remain.
        if (slotOrder != null && orderPositions != null && slotOrder != null
                && orderPositions != null
                && (pendingIndexes == null || pendingIndexes == null))
        {
            int idxKeys[] = new int[orderPositions.length];

            int i, lastPos = 0;
            // Each search starts after the previous match, so the slot values must appear in
            // pendingValues in the same order; with slot values A, B and pendingValues [B, A, B],
            // A matches at 1 and B at 2.
            for (i = 0; i < idxKeys.length; i++)
            {
                idxKeys[i] = ExprOperators.indexOfValue(pendingValues,
                        slotValues[orderPositions[i]], lastPos);
                if (idxKeys[i] < 0)
                    break;
                lastPos = idxKeys[i] + 1;
            }
            if (i == idxKeys.length)
            {
                for (i = 0; i < idxKeys.length; i++)
                {
                    this.pendingFlags[idxKeys[i]] = slotFlags[orderPositions[i]];
                }
                this.orderPositions = null;
            }
        }
    }

    /**
     * 将 ndx 指定的元素移到 supportIndex 起始处，其余元素按原顺序排在其后。
     */
    private static void compact(
            Object[] items,
            boolean[] flags,
            int[] ivs,
            boolean[] invalid,
            int[] ndx,
            int supportIndex)
    {
        // The tail from supportIndex is copied into four temporary arrays before being
        // overwritten; with one element or none there is nothing to reorder.
        int maxSize = items.length - supportIndex;
        if (maxSize > 1)
        {
            Object tmpitems[] = (Object[]) ArrayUtil.resizeArray(items,
                    supportIndex, maxSize, maxSize);
            boolean tmpflags[] = (boolean[]) ArrayUtil.resizeArray(flags,
                    supportIndex, maxSize, maxSize);
            int tmpivs[] = (int[]) ArrayUtil.resizeArray((Object) ivs, supportIndex,
                    maxSize, maxSize);
            boolean tmpinvalid[] = (boolean[]) ArrayUtil.resizeArray(invalid,
                    supportIndex, maxSize, maxSize);
            int zndx[] = (int[]) ArrayUtil.resizeArray((Object) ndx, 0, ndx.length, maxSize);
            // zndx starts as the identity over the tail, overwriting whatever resizeArray copied
            // from ndx.
            for (int i = 0; i < zndx.length; i++)
            {
                zndx[i] = supportIndex + i;
            }
            // 位址互换
            for (int i = 0; i < ndx.length; i++)
            {
                // Each swap brings ndx[i] to position i and moves the index it displaces to where
                // ndx[i] was, so zndx stays a permutation of the tail's indexes.
                int idx = ArrayUtil.indexOf(zndx, i, zndx.length - i, ndx[i]);
                if (idx != i)
                {
                    zndx[idx] = zndx[i];
                    zndx[i] = ndx[i];
                }
            }
            ArrayUtil.shiftBlock(zndx, ndx.length, zndx.length - ndx.length);
            // Entry i of zndx names the old index whose item, flag, value index and marker move to
            // supportIndex + i; entries already in place are skipped.
            for (int i = 0; i < zndx.length; i++)
            {
                if (supportIndex + i != zndx[i])
                {
                    items[supportIndex + i] = tmpitems[zndx[i] - supportIndex];
                    flags[supportIndex + i] = tmpflags[zndx[i] - supportIndex];
                    ivs[supportIndex + i] = tmpivs[zndx[i] - supportIndex];
                    invalid[supportIndex + i] = tmpinvalid[zndx[i]
                            - supportIndex];
                }
            }
        }
    }

}

package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.RowUpdateSink;

import java.sql.SQLException;

/**
 * The row one DISTINCT, GROUP BY or ORDER BY stage sorts (missing from the first commit, written from QueryPlanner,
 * which fills it from the stage's part of the OrderSpec and hands it to a ResultBuilder): a row is the key, one
 * slot for each of the stage's key expressions, then the value part (empty: no stage writes one), then the row ids
 * of the joined sources (idsLength bytes, which the sources write). Slot i holds expression keys[i], at offsets[i],
 * lengths[i] bytes (a null mark and the value's bytes, as ObjectUtils.assignValue writes them; a string slot has
 * room for the expression's display size, three bytes a character), descending where the stage's flag says so; it
 * is computed at the level of the join that walks the source the expression is filed under (sourceSlots).
 */
class RowLayout {
    protected final byte[] row;
    protected final int keyLength;
    protected final int valueLength = 0;
    protected final Object[] exprs;
    protected final int[] exprTypes;
    protected final int[] slotExprs;
    protected final int[] offsets;
    protected final int[] lengths;
    protected final boolean[] descending;
    protected final int[][] sourceSlots;

    protected RowLayout(int[] sources, Object[] exprs, boolean[] flags, int[] exprSources, int[] keys, int idsLength,
            RowUpdateSink sink, int knownRegionNo) throws SQLException {
        this.exprs = exprs;
        exprTypes = new int[exprs.length];
        for (int i = 0; i < exprs.length; i++)
            exprTypes[i] = ExpressionUtil.hashKeyOf(exprs[i]);
        slotExprs = keys;
        offsets = new int[keys.length];
        lengths = new int[keys.length];
        descending = new boolean[keys.length];
        int offset = 0;
        for (int i = 0; i < keys.length; i++) {
            offsets[i] = offset;
            lengths[i] = 1 + Math.max(8, 3 * ExpressionUtil.getDisplaySize(exprs[keys[i]], knownRegionNo));
            descending[i] = flags[keys[i]];
            offset += lengths[i];
        }
        keyLength = offset;
        row = new byte[keyLength + valueLength + idsLength];
        sourceSlots = new int[sources.length][];
        for (int level = 0; level < sources.length; level++) {
            int count = 0;
            for (int i = 0; i < keys.length; i++)
                if (exprSources[keys[i]] == sources[level])
                    count++;
            if (count == 0)
                continue;
            sourceSlots[level] = new int[count];
            count = 0;
            for (int i = 0; i < keys.length; i++)
                if (exprSources[keys[i]] == sources[level])
                    sourceSlots[level][count++] = i;
        }
    }
}

/*
 * Decides whether a restriction clause's constant values all hold and, when they do, sorts each
 * mapped value into primary or secondary row lists per clause. rowValues holds the values and
 * columnIndexes picks the ones tested first. updateMap pairs a clause index with a value index.
 * The first successful checkAndUpdate snapshots slot 0 of both row arrays, and later calls restore
 * that snapshot before sorting again.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.aggregate.Converter;
import com.valsalia.aggregate.TypedValue;
import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

/**
 * Records the relationship between columns of the restriction clause and the parameters.
 */
class RowFilter {

    protected boolean loaded = false;
    protected boolean valid;
    protected Object[] rowValues = null;
    protected int[] columnIndexes = null;
    protected int[][][] primaryRows = null;
    protected int[][][] secondaryRows = null;
    protected int[][] updateMap = null;
    protected int[][][] backupRows;
    protected RowValueHolder[][] locks;

    /**
     * Returns false with no side effects when loaded is set or when any tested value is not true.
     * loaded itself is never changed here.
     */
    boolean checkAndUpdate(ResourceHolder holder, ConnectionInfo info) throws SQLException {
        if (!loaded &&
            matchesAll(rowValues, columnIndexes, info.flags,
                                 info.valuePattern)) {
            if (updateMap != null) {
                //keeps the first state so that it can be restored on later calls
                if (backupRows==null) {
                    backupRows = new int[][][]{ArrayUtil.copy(
                        primaryRows[0]), ArrayUtil.copy(secondaryRows[0])};
                }
                else {
                    // The method restores copies of the backup rather than the backup arrays
                    // themselves, so later appends leave the snapshot intact.
                    primaryRows[0] = ArrayUtil.copy(backupRows[0]);
                    secondaryRows[0] = ArrayUtil.copy(backupRows[1]);
                }

                for (int j = 0; j < updateMap.length; j++) {
                    int i = updateMap[j][0];
                    AbstractRowSet2 ret = holder.columnClauses[i];
                    int valueIndex = updateMap[j][1];
                    TypedValue newValue = (TypedValue)rowValues[valueIndex];
                    String column = QueryExecutor.resolveColumnName(ret, newValue.name);
                    int state = ret.countMatching(newValue.type, column, new Object[] {newValue.name,info});
                    int[][][] target;
                    // A positive state with bit 0x80 clear sends the value to primaryRows and
                    // replaces it with a ColumnDef. For example, 3 goes to primaryRows, while 0,
                    // negative states and 0x81 go to secondaryRows.
                    if (state > 0 && (state & 0x80) == 0) {
                        target = primaryRows;
                        rowValues[valueIndex] = new ColumnDef(0, newValue.type,
                            newValue.name,newValue.value,
                            column,0);
                    }
                    else {
                        target = secondaryRows;
                    }
                    // Appends the value index to this clause's list in slot 0 of the chosen array.
                    target[0][i] = ArrayUtil.append(target[0][i],
                        valueIndex);
                }
            }
            return true;
        }
        return false;
    }

    protected boolean matchesAt(int type, int index, int dbState, String filter) throws
        SQLException {
        // Tests the values listed for one secondary entry under the given state and filter.
        return matchesAll(rowValues, secondaryRows[type][index],
                                 dbState, filter);
    }

    private static final boolean matchesAll(Object[] constant, int[] map, int q,
                                            String filter) throws
        SQLException {
        // A null map tests nothing and counts as a match.
        if (map != null) {
            for (int i = 0; i < map.length; i++) {
                if (!Converter.isTrue(constant[map[i]], q, filter)) {
                    return false;
                }
            }
        }
        return true;
    }

}

/*
 * Keeps lists of objects for each column slot, plus one extra slot after the last column.
 * addRowEntry fills the lists and collectRows reads them. The array is created on the first
 * addRowEntry call with a non-null key, and both methods index it directly, so every slot number
 * used must be below its length.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

public abstract class RowIndex {
    protected abstract void prepare() throws SQLException;

    /**
     * Sized count + 1, where count is getColumnCount for an AbstractTable3 and getRecordCount
     * otherwise; 3 columns give slots 0 to 3, and slot 3 is the extra one.
     */
    protected transient ObjectList[] rowsByIndex = null;

    /**
     * Collects entries from the owner's extra slot first, then from each listed column slot,
     * skipping duplicates. toIndex true selects IndexFile objects, and false selects everything
     * else. The list is empty when nothing was ever added.
     */
    public ObjectList collectRows(Object owner, int[] columnIndexes,
                                  boolean toIndex) throws SQLException {
        ObjectList result = new ObjectList();

        if (rowsByIndex != null) {
            int rowIndex;

            if (owner instanceof AbstractTable3) {
                AbstractTable3 table = (AbstractTable3) owner;
                rowIndex = table.getColumnCount();
            } else {
                // Any owner that is not an AbstractTable3 is cast to AbstractTable2, so owners of
                // other types throw ClassCastException.
                AbstractTable2 df = (AbstractTable2) owner;
                rowIndex = df.getRecordCount();
            }

            if (rowsByIndex[rowIndex] != null) {
                for (int k = 0; k < rowsByIndex[rowIndex].size();
                     k++) {
                    Object rowObj = rowsByIndex[rowIndex].get(k);

                    if (rowObj instanceof IndexFile) {
                        if (toIndex) {
                            result.add(rowObj);
                        }
                    } else {
                        if (!toIndex) {
                            result.add(rowObj);
                        }
                    }
                }
            }

            for (int j = 0; j < columnIndexes.length; j++) {
                rowIndex = columnIndexes[j];

                if (rowsByIndex[rowIndex] != null) {
                    for (int k = 0;
                         k < rowsByIndex[rowIndex].size(); k++) {
                        Object rowObj = rowsByIndex[rowIndex].get(k);

                        // Skips objects already taken from an earlier slot; one slot never repeats
                        // an object, since addRowEntry checks contains before adding.
                        if (!result.contains(rowObj)) {
                            if (rowObj instanceof IndexFile) {
                                if (toIndex) {
                                    result.add(rowObj);
                                }
                            } else {
                                if (!toIndex) {
                                    result.add(rowObj);
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    protected void addRowEntry(Object tb, int index, Object key)
                        throws SQLException {
        // A null key is ignored, so it neither allocates the array nor creates a slot list.
        if (key != null) {
            int cc;

            if (tb instanceof AbstractTable3) {
                cc = ((AbstractTable3) tb).getColumnCount();
            } else {
                cc = ((AbstractTable2) tb).getRecordCount();
            }

            if (rowsByIndex == null) {
                // The first tb fixes the length; later calls reuse the array whatever their own
                // count is.
                rowsByIndex = new ObjectList[cc + 1];
            }

            if (rowsByIndex[index] == null) {
                rowsByIndex[index] = new ObjectList(8);
            }

            if (!rowsByIndex[index].contains(key)) {
                rowsByIndex[index].add(key);
            }
        }
    }
}

package com.valsalia.sql.paradox;

import com.valsalia.global.SQLState;
import com.valsalia.sql.IndexValues;

import java.sql.SQLException;

/**
 * The key values of one index. Because mapIndex returns its argument unchanged, a value's slot is
 * its field index.
 */
class RowGroup extends IndexValues {
    ParadoxIndex index;

    protected RowGroup(ParadoxIndex index) {
        super((index.header).fieldCount);
        this.index = index;
    }

    /**
     * Values are kept at the position of their field index.
     */
    protected int mapIndex(int fieldIndex) {
        return fieldIndex;
    }

    /**
     * Get the table field number for a position in the index.
     *
     * @param fieldIndex
     *            The position in the index
     * @return The corresponding field number of the table.
     */
    public int getValueAt(int fieldIndex) {
        return index.indexToField[fieldIndex];
    }

    protected String getName() {
        return index.indexName;
    }

    protected int getCount() {
        return index.keyCount;
    }

    /**
     * Copies another group's assigned values in after this index's own fields, so slot i of the
     * other group lands at keyCount + i. With keyCount 2, its slot 0 goes to slot 2. A slot
     * assigned by both groups throws. Columns are added without duplicates, but conditions are
     * appended as they are.
     */
    protected void merge(RowGroup rowGroup) throws SQLException {
        int start = index.keyCount;
        for (int i = 0; i < rowGroup.index.keyCount; i++) {
            if (rowGroup.assigned[i]) {
                if (assigned[start + i])
                    throw SQLState.SQLException("Inner error on optimize" + " expression ", 393216);
                else {
                    assigned[start + i] = true;
                    values[start + i] = rowGroup.values[i];
                    kinds[start + i] = rowGroup.kinds[i];
                }
            }
        }
        for (int i = 0; i < rowGroup.columns.size(); i++)
            if (!columns.contains(rowGroup.columns.get(i)))
                columns.add(rowGroup.columns.get(i));
        conditions.addAll(rowGroup.conditions);
    }
}

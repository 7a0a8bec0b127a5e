/*
 * Extends TransactionManager with replaceRow. replaceRow passes the row to addPreparedStatement
 * and its table, then points earlier steps on that table from updateIndex to the row's new record
 * number.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.AbstractConnection;

/**
 * 给 CursorPosition 提供修改相关的操作
 *
 */
public class RowUpdater extends TransactionManager {
    public RowUpdater(AbstractConnection transaction) {
        super(transaction);
    }

    /**
     * @param updateIndex 原有的指令顺序
     * @param row         待写入的行
     */
    public void replaceRow(int updateIndex, CursorPosition row) {
        addPreparedStatement((KeyRangeBase) row);
        ((TableCursor) row.table).moveRowToModified(updateIndex, row);
        // Tables are compared by reference. With updateIndex 7, each step on the same table at
        // record 7 takes row.recordNumber.
        for (int i = 0; i < steps.size(); i++) { //搜索之前的指令，将重复指令调整为新的顺序
            CursorPosition row2 = (CursorPosition) steps.get(i);
            if (row2.recordNumber == updateIndex && row2.table == row.table) row2.recordNumber = row.recordNumber;
        }
    }
}

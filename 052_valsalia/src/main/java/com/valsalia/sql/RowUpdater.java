package com.valsalia.sql;

import com.valsalia.sql.common.AbstractConnection;

/**
 * 给 UpdatableRow 提供修改相关的操作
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
    public void replaceRow(int updateIndex, UpdatableRow row) {
        addPreparedStatement((KeyRangeBase) row);
        ((TableCursor) row.cursor).moveRowToModified(updateIndex, row);
        for (int i = 0; i < steps.size(); i++) { //搜索之前的指令，将重复指令调整为新的顺序
            UpdatableRow row2 = (UpdatableRow) steps.get(i);
            if (row2.paramIndex == updateIndex && row2.cursor == row.cursor) row2.paramIndex = row.paramIndex;
        }
    }
}

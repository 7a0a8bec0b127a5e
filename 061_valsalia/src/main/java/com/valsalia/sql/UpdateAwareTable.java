package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.common.ConnectionInfo;

/**
 This class applies row updates to its cursors.
 */

public class UpdateAwareTable extends ConnectionHandle {
    public UpdateAwareTable(ConnectionInfo sql) {
        super(sql);
    }

    /**
     * surlr must be a CursorState whose owner is an UpdatableCursorSingle, or the casts throw.
     */
    public void onUpdate(byte[] data, RowCursor surlr) {
        // The cursor itself is updated before the owner applies the data.
        updateCursor((CursorState) surlr);
        ( (UpdatableCursorSingle) surlr.owner).applyUpdate(data, surlr);

        //change all cursors of the same owner that still point at the updated row
        for (int i = 0; i < cursors.size(); i++) {
            RowCursor csr = (RowCursor) cursors.get(i);
            // Only cursors with the same owner as surlr are moved to its rowId.
            if (ArrayUtil.equalBytes(csr.rowId, data) && csr.owner == surlr.owner) {
                csr.rowId = surlr.rowId;
            }
        }
    }
}

/*
 * Pushes an updated row to the other result cursors on the same connection. The new cursor is
 * registered as a listener and the connection is told of the change. Then every tracked cursor
 * still holding the old bytes receives the new data.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.common.ConnectionBase;

public class CascadeUpdater extends TransactionContext {
    public CascadeUpdater(ConnectionBase c) {
        super(c);
    }

    /**
     * 更新后，把同一连接下仍持有旧数据的条目改为新数据
     **/
    public void propagateUpdate(byte[] oldbm, ResultCursor2 bm) {
        // The new cursor must be a ValueFilter and its connection a CachedCursor, or these casts
        // throw ClassCastException.
        addPreparedListener((ValueFilter) bm);
        ((CachedCursor) bm.connection).markUpdated(oldbm, bm);
        for (int i = 0; i < resources.size(); i++) {
            ResultCursor2 nextbb = (ResultCursor2) resources.get(i);
            // Connections are compared by reference, so only cursors on the very same connection
            // object are updated.
            if ((ArrayUtil.compareBytes(nextbb.data, oldbm) == 0) && (nextbb.connection == bm.connection)) {
                nextbb.data = bm.data;
            }
        }
    }
}

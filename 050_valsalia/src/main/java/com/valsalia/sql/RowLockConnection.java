/*
 * Adds the request to the connection's locks, applies it to its target result set, then relabels
 * each held lock on the same target whose id is f_lock with the request's lockId.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class RowLockConnection extends ConnectionBase {

	public RowLockConnection(com.valsalia.sql.common.ConnectionCore connection) {
		super(connection);
	}
	
	public void updateRow(int f_lock, LockRequest req) throws SQLException {
		addLock((LockItem)req);
		((BaseResultSet)req.target).applyLock(f_lock,req);
		for(int j=0;j<this.locks.size();j++) {
			LockRequest req2 = (LockRequest)this.locks.get(j);
			if(req2.lockId==f_lock && req2.target==req.target) {
				req2.lockId = req.lockId;
			}
		}
	}

}

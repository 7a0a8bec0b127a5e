package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * ROLLBACK, or ROLLBACK TO a savepoint when savepointName is set; opCode 149.
 */
class RollbackCommand extends BaseDdl {
	protected String savepointName;

	protected RollbackCommand(String savepointName) {
		this.type = 149;
		this.savepointName = savepointName;
	}

	protected void writeTo(ObjectArrayList list) {
		list.add(new Object[] { "ROLLBACK", savepointName == null ? null : "SAVEPOINT", savepointName, name });
		super.writeTo(list);
	}
}

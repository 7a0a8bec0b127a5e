package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * RELEASE SAVEPOINT name; it shares opCode 151 with SetSavepoint, and the connection tells the two
 * apart by their class.
 */
class ReleaseSavepoint extends BaseDdl {
	protected String savepointName;

	protected ReleaseSavepoint(String savepointName) {
		this.type = 151;
		this.savepointName = savepointName;
	}

	protected void writeTo(ObjectArrayList list) {
		list.add(new Object[] { "RELEASE SAVEPOINT", "SAVEPOINT", savepointName, name });
		super.writeTo(list);
	}
}

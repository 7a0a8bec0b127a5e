package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * This class represents a SetSavepoint statement in parsed tree.
 */
class SetSavepoint extends BaseDdl {

	String savepointName;

	protected SetSavepoint(String name) {
		this.type = 151;
		this.savepointName = name;
	}

	protected void writeTo(ObjectArrayList list) {
		// The encoded entry carries only the savepoint name and the options.
		list.add(new Object[] { "SAVEPOINT", "SAVEPOINT", this.savepointName, this.name });
		super.writeTo(list);
	}
}

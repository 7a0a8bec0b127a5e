package com.valsalia.sql;

import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ObjectArrayList;

/**
 * ALTER SEQUENCE name with its options (START is refused by the grammar); opCode 9.
 */
class AlterSequenceCommand extends BaseDdl {
	protected ConnectionProperties sequenceName;
	protected IntObjectMap options;

	protected AlterSequenceCommand(ConnectionProperties sequenceName, IntObjectMap options) {
		type = 9;
		this.sequenceName = sequenceName;
		this.options = options;
	}

	protected void writeTo(ObjectArrayList list) {
		list.add(new Object[] { "ALTER SEQUENCE", "SEQUENCE", sequenceName, name });
		super.writeTo(list);
	}
}

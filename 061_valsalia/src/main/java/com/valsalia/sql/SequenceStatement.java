package com.valsalia.sql;

import com.valsalia.global.AbstractHashTable;
import com.valsalia.sql.common.ConnectionInfo;

/**
 * Parsed sequence statement node of type 7 holding the sequence name and its option table.
 */
class SequenceStatement extends BaseIndex {
	protected ConnectionInfo name;
	protected AbstractHashTable options;
	
	protected SequenceStatement(ConnectionInfo info, AbstractHashTable options) {
		type = 7;
		name = info;
		this.options = options;
	}
}

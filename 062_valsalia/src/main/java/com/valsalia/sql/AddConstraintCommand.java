package com.valsalia.sql;

import com.valsalia.global.HashTable;
import com.valsalia.sql.common.ObjectName;

/**
 * An ADD CONSTRAINT statement (missing from the first commit, written from SqlParseActions, which
 * builds it from the constraint's name and its definition, the key columns under key 11).
 */
class AddConstraintCommand extends AbstractWriter {
	protected ObjectName constraintName;
	protected HashTable definition;

	protected AddConstraintCommand(ObjectName constraintName, HashTable definition) {
		this.constraintName = constraintName;
		this.definition = definition;
	}
}

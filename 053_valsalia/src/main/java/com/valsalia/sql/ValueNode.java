package com.valsalia.sql;

/**
 * A statement of the database link its options resolve to (rule 94).
 */
class ValueNode extends AbstractStatement {
	DatabaseLink link;

	ValueNode(DatabaseLink link) {
		this.link = link;
	}
}

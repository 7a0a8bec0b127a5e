package com.valsalia.sql;

/**
 * A statement of no parts, as the parser reduces it (rule 88).
 */
class ScanNode extends AbstractStatement {

	ScanNode() {
	}
}

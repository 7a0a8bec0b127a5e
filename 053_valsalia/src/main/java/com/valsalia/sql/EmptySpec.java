package com.valsalia.sql;

/**
 * An empty statement, so the block never holds a null entry for it.
 */
class EmptySpec extends AbstractStatement {

	EmptySpec() {
	}
}

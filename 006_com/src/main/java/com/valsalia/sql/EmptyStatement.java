package com.valsalia.sql;

/**
 * A statement with nothing in it, as between two terminators.
 */
class EmptyStatement extends BaseDdl {
	protected EmptyStatement() {
	}
}

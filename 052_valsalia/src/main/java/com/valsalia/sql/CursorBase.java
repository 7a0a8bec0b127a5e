package com.valsalia.sql;

/**
 * Base of the statement nodes the parser actions build: the node's type code, which the
 * connection checks against the entry point (executeQuery or executeUpdate), and its alias.
 */
abstract class CursorBase {
	protected int type;

	protected String alias;
}

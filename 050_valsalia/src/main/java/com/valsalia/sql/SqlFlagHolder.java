/*
 * Command that sets type code 177 and holds no other state.
 */
package com.valsalia.sql;

class SqlFlagHolder extends Command {
	protected SqlFlagHolder() {
		type = 177;
	}
}

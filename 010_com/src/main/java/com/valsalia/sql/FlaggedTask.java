/*
 * Passes 6 and the statement to ObjectBase, and keeps a Boolean flag and an option list.
 */
package com.valsalia.sql;

class FlaggedTask extends ObjectBase {
	protected Boolean flag;
	protected com.dorlafen.global.IntObjectList options;
	protected FlaggedTask(Boolean flag, com.valsalia.sql.StatementInfo table, com.dorlafen.global.IntObjectList options) {
		super(6, table);
		this.flag=flag;
		this.options=options;
	}
}

package com.valsalia.sql;

/**
 * 以文本方式保存的SQL
 */
class SqlText extends Command {
	String sql;

	/**
	 * Stores sql unparsed, and type is always 180.
	 */
	protected SqlText(String sql) {
		this.type = 180;
		this.sql = sql;
	}
}

package com.valsalia.sql;

/**
 * 以文本方式保存的SQL
 */
class SqlText extends Command {
	String text3;

	/**
	 * Stores sql unparsed in text3, and type is always 180.
	 */
	protected SqlText(String sql) {
		this.type = 180;
		text3 = sql;
	}
}

package com.valsalia.sql;

/**
 * A table of a FROM list with its index options, as rules 188 and 189 reduce it: the table (or
 * the ScanColumn it extends), the option value, the option token's SymbolID, whether that
 * token had a value, and the key; parenthesized when written in parentheses.
 */
class ScanColumn {
	Object source;
	Object option;
	int kind;
	boolean hasValue;
	Object key;
	boolean parenthesized;

	ScanColumn(Object source, Object option, int kind, boolean hasValue, Object key) {
		this.source = source;
		this.option = option;
		this.kind = kind;
		this.hasValue = hasValue;
		this.key = key;
	}
}

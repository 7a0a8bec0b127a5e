package com.valsalia.sql;

/**
 * The header facts of an index file as the index writers fill them in before writing its header:
 * the key (one or more parts with their byte lengths and directions), the key expression and the
 * filter, and the option bits the header writers read (2, 4 and 8).
 */
public class ColumnSpec {
	public String name;
	public Object key;
	public Object handle;
	public int flags;
	/** The key's whole length in bytes. */
	public int keyLength;
	/** The byte length of each key part. */
	public int[] keyLengths;
	public boolean[] descending;
	public boolean[] unique;
	public int[] keyOptions;
	/** The key expression's text. */
	public String expression;
	public Object filter;
	public String filterExpression;
	public Object filterCondition;

	public void setName(String name) {
		this.name = name;
	}

	/** The name a compound index file's directory files this index under (TableBlock.createIndex). */
	public String getDefaultText(String charset) {
		return name;
	}
}

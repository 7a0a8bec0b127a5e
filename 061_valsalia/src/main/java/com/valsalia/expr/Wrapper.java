package com.valsalia.expr;

/**
 * A named item of a statement (in no file; written from its callers, the parser actions and the
 * result sets): a column name, later bound to its column, or another value carried under the
 * name it prints as, with the alias it is selected under. The source is what the item was taken
 * from; an item without one may be reused by the parser.
 */
public class Wrapper {

	private final String name;
	private String alias;
	private Object value;
	private Object source;

	public Wrapper(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** The value the item stands for: its column once bound, or the object it carries. */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getSource() {
		return source;
	}

	public void setSourceObject(Object source) {
		this.source = source;
	}
}

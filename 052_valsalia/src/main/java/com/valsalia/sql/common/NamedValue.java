/*
 * Holds a named item with required and default-value flags and exposes them through
 * TableNameProvider accessors: getTableName returns the name, isWritable the required flag,
 * getCatalogName the default value and isReadOnly the has-default flag. Equality and hash use only
 * the name, and equals also accepts a plain String.
 */
package com.valsalia.sql.common;

public abstract class NamedValue implements TableNameProvider {

	private String name = null;
	private boolean required = false;
	private boolean hasDefault = false;
	private String defaultValue = null;

	public NamedValue(String name, boolean required, boolean hasDefault, String defaultValue) {
		this.name = name;
		this.required = required;
		// defaultValue is kept only when hasDefault is true; otherwise both keep their initial
		// values.
		if (hasDefault) {
			this.hasDefault = hasDefault;
			this.defaultValue = defaultValue;
		}
	}

	public final String getTableName() {
		return name;
	}

	public final boolean isWritable() {
		return required;
	}

	public final void setRequired(boolean required) {
		this.required = required;
	}

	public final String getCatalogName() {
		return defaultValue;
	}

	public final boolean isReadOnly() {
		return hasDefault;
	}

	public final boolean equals(Object that) {
		if (that instanceof NamedValue) {
			return this.name.equals(((NamedValue) that).name);
		}
		if (that instanceof String) {
			return this.name.equals((String) that);
		}
		return false;
	}

	public final int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

}

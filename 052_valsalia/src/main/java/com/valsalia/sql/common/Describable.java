/*
 * Declares reset plus getters for a prefix and a suffix string.
 */
package com.valsalia.sql.common;

public interface Describable {

	public abstract void reset();

	public abstract String getPrefix();

	public abstract String getSuffix();
}

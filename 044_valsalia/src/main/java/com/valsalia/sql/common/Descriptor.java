package com.valsalia.sql.common;

/**
 * Describes a connection target.
 */
public interface Descriptor {
	/**
	 * Get the URL.
	 */
	public abstract String getUrl();

	/**
	 * Returns the username.
	 */
	public abstract String getUser();

	/**
	 * Connects with the current descriptor data.
	 */
	public abstract void connect();
}
